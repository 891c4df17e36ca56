package com.nx.baseui;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/** The app's web view, on the X5 (TBS) WebView. */
public class X5WebView extends WebView {

    public X5WebView(Context context) {
        super(context);
    }
}
