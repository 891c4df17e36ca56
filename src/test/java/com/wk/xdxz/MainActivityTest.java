package com.wk.xdxz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.widget.TextView;

import app.monitor.AppUtil;

import com.nx.assist.UIMgr;
import com.nx.assist.log.Console;
import com.nx.assist.log.standout.ConsoleWindow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startHandsTheContextOnAndShowsTheConsole() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppUtil.getAppContext());
        assertNotNull(UIMgr.getInstance().getLayoutInflater());
        ConsoleWindow console = ReflectionHelpers.getField(Console.getInstance(), "mConsoleWindow");
        assertSame(app, console.getContext());
        assertEquals(1, console.getWindow(1).visibility);
        assertEquals("xdxz", ((TextView) console.getWindow(1).findViewById(R.id.title)).getText().toString());
    }
}
