/*
 * Starts MainActivity twice under Robolectric and checks what each start leaves behind. The first
 * start must hand the application to AppUtil, give UIMgr a layout inflater, and show a console
 * window bound to the application with the title xdxz. The second start must reuse that console
 * window, keep it shown, and add no second Window to the process-wide window list.
 */
package com.wk.xdxz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.TextView;

import app.monitor.AppUtil;

import com.nx.assist.UIMgr;
import com.nx.assist.log.Console;
import com.nx.assist.log.standout.ConsoleWindow;
import com.nx.assist.log.standout.ui.Window;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startHandsTheContextOnOnceAndShowsTheConsole() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Application app = RuntimeEnvironment.getApplication();
        assertSame(app, AppUtil.getAppContext());
        assertNotNull(UIMgr.getInstance().getLayoutInflater());
        // Reads the private mConsoleWindow field by reflection, so renaming that field breaks this
        // test.
        ConsoleWindow console = ReflectionHelpers.getField(Console.getInstance(), "mConsoleWindow");
        assertSame(app, console.getContext());
        assertEquals(1, console.getWindow(1).visibility);
        assertEquals("xdxz", ((TextView) console.getWindow(1).findViewById(R.id.title)).getText().toString());

        // A second launch in the same process must not build or show a second console.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertSame(console, ReflectionHelpers.getField(Console.getInstance(), "mConsoleWindow"));
        assertEquals(1, console.getWindow(1).visibility);
        // Counts across every window view in the process, so a duplicate console window would
        // raise this to 2.
        int consoleWindows = 0;
        for (View view : WindowManagerGlobal.getInstance().getWindowViews()) {
            if (view instanceof Window) {
                consoleWindows++;
            }
        }
        assertEquals(1, consoleWindows);
    }
}
