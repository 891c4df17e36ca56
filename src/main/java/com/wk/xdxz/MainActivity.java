package com.wk.xdxz;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import app.monitor.AppUtil;

import com.nx.assist.UIMgr;
import com.nx.assist.log.Console;

/**
 * The start: hands the application context to the app's parts, once per process, and shows the
 * log console.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getApplicationContext();
        if (AppUtil.getAppContext() != context) {
            AppUtil.init(context);
            UIMgr.getInstance().init(context);
            Console.getInstance().init(context);
        }
        Console.getInstance().show(1.0f);
    }
}
