/*
 * Tests the Console singleton's floating log window under Robolectric. Before each test the
 * console is shown at half alpha, and the window with id 1 is taken out of the private
 * ConsoleWindow by reflection. Assertions then read that window's views and layout params. UI
 * updates are posted to the main looper, so each step that changes the window is followed by
 * idling the looper before any check. The tests cover printing, title, position and lock, clearing
 * and hiding, a retry after addView fails, pause and play, the text filter, and the priority
 * filter.
 */
package com.nx.assist.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.nx.assist.log.standout.ConsoleWindow;
import com.nx.assist.log.standout.ui.Window;
import com.nx.assist.log.standout.ui.adapter.LogcatViewerListAdapter;
import com.wk.xdxz.R;

import java.lang.reflect.Proxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ConsoleTest {
    /**
     * getInstance returns the shared console, which is why init and show run again before every
     * test.
     */
    private final Console console = Console.getInstance();
    private Window window;

    @Before
    public void showConsole() {
        console.init(RuntimeEnvironment.getApplication());
        console.show(0.5f);
        // Show's posted work has to run before mConsoleWindow and its window can be read.
        idle();
        ConsoleWindow consoleWindow = ReflectionHelpers.getField(console, "mConsoleWindow");
        window = consoleWindow.getWindow(1);
    }

    private static void idle() {
        // Runs every task queued on Robolectric's paused main looper, so posted view changes are
        // applied.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void print(int priority, String text) {
        console.println(priority, text);
        // println posts its line, so the list only has it after idling.
        idle();
    }

    private ListAdapter lines() {
        // The adapter of the log ListView holds the lines that are currently shown, after pause
        // and filters.
        return ((ListView) window.findViewById(R.id.list)).getAdapter();
    }

    @Test
    public void showsPrintsAndMovesTheWindow() {
        // The raw visibility field is 1 after show, and 2 after hide (checked at the end).
        assertEquals(1, window.visibility);
        assertEquals(0.5f, window.getAlpha(), 0f);
        print(Log.INFO, "hello");
        print(Log.ERROR, "boom");
        assertEquals(2, lines().getCount());
        // Index 1 is the second line; the ERROR priority is rendered with the prefix "E: " before
        // the text.
        assertEquals("E: boom", ((TextView) lines().getView(1, null, null)).getText().toString());

        console.setTitle("Log");
        assertEquals("Log", ((TextView) window.findViewById(R.id.title)).getText().toString());
        console.showTitle(false);
        // The arguments map to x=30, y=40 and width=200 in the layout params, while the height of
        // 150 is not checked here.
        console.setPos(30, 40, 200, 150);
        // Locking sets FLAG_NOT_TOUCHABLE so touches pass through the window, and lock(false)
        // clears that flag again.
        console.lock(true);
        idle();
        assertEquals(View.GONE, window.findViewById(R.id.titlebar).getVisibility());
        assertEquals(30, window.getLayoutParams().x);
        assertEquals(40, window.getLayoutParams().y);
        assertEquals(200, window.getLayoutParams().width);
        assertTrue((window.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) != 0);
        console.lock(false);
        idle();
        assertEquals(0, window.getLayoutParams().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        console.clearLog();
        // clearLog takes effect with no looper idle.
        assertEquals(0, lines().getCount());
        console.hide();
        idle();
        assertEquals(2, window.visibility);
        // Hiding removes the window from its parent, not only its visibility.
        assertEquals(null, window.getParent());
    }

    @Test
    public void aShowThatCouldNotAddTheWindowTriesAgain() {
        // Hide first, so the next show has to add the view to the window manager again.
        console.hide();
        idle();
        ConsoleWindow consoleWindow = ReflectionHelpers.getField(console, "mConsoleWindow");
        final WindowManager manager = ReflectionHelpers.getField(consoleWindow, "mWindowManager");
        // The proxy forwards every call to the real manager except addView, which throws
        // BadTokenException the way a refused overlay does.
        ReflectionHelpers.setField(consoleWindow, "mWindowManager", Proxy.newProxyInstance(
                WindowManager.class.getClassLoader(), new Class<?>[]{WindowManager.class}, (proxy, method, args) -> {
                    if (method.getName().equals("addView")) {
                        throw new WindowManager.BadTokenException("overlay permission denied");
                    }
                    return method.invoke(manager, args);
                }));
        console.show(0.5f);
        idle();
        // The failed show must not throw out of show and leaves the window detached.
        assertNull(window.getParent());
        // With the real manager back, a second show must try adding again instead of treating the
        // window as already shown.
        ReflectionHelpers.setField(consoleWindow, "mWindowManager", manager);
        console.show(0.5f);
        idle();
        assertNotNull(window.getParent());
        assertEquals(1, window.visibility);
    }

    @Test
    public void pauseDropsLinesUntilPlay() {
        // While paused, lines are dropped rather than buffered, so "lost" never appears after
        // play.
        window.findViewById(R.id.pause).performClick();
        print(Log.INFO, "lost");
        // The play button is visible only while paused and goes back to GONE after it is clicked.
        assertEquals(View.VISIBLE, window.findViewById(R.id.play).getVisibility());
        window.findViewById(R.id.play).performClick();
        print(Log.INFO, "kept");
        assertEquals(1, lines().getCount());
        assertEquals(View.GONE, window.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void filterTextKeepsMatchingLinesAndLogging() {
        print(Log.INFO, "Connected");
        print(Log.WARN, "retry connect");
        print(Log.INFO, "idle");
        window.findViewById(R.id.find).performClick();
        assertEquals(View.VISIBLE, window.findViewById(R.id.filterLayout).getVisibility());
        ((EditText) window.findViewById(R.id.etLogFilter)).setText(" CONNECT ");
        window.findViewById(R.id.btnLogFilter).performClick();
        assertEquals(2, lines().getCount());
        // Applying a filter also hides the options menu.
        assertEquals(View.GONE, window.findViewById(R.id.menuOptionsLayout).getVisibility());
        print(Log.INFO, "disconnect");
        print(Log.INFO, "other");
        // Later lines are filtered too: "disconnect" contains "connect" and is kept, "other" is
        // not, so the count is 2 + 1 = 3.
        assertEquals(3, lines().getCount());
        window.findViewById(R.id.btnReset).performClick();
        print(Log.INFO, "other");
        // Only the line printed after reset is counted, so reset empties the list as well as
        // clearing the filter.
        assertEquals(1, lines().getCount());
    }

    @Test
    public void priorityLevelShowsThatLevelAndAbove() {
        // addLogEntry feeds the adapter directly, with no println and no looper idle.
        LogcatViewerListAdapter adapter = (LogcatViewerListAdapter) lines();
        adapter.addLogEntry(Log.DEBUG, "d");
        adapter.addLogEntry(Log.WARN, "w");
        adapter.addLogEntry(Log.ERROR, "e");
        adapter.addLogEntry(99, "out of range");
        // With "W", the DEBUG line is dropped while WARN, ERROR and the out-of-range 99 stay; 99
        // sorts last as level "A".
        adapter.setLogPriorityLevel("W");
        assertEquals(3, adapter.getCount());
        assertEquals("A", adapter.getItem(2).level);
        // An empty level shows all four entries.
        adapter.setLogPriorityLevel("");
        assertEquals(4, adapter.getCount());
        // The radio buttons name their levels by hidden strings, so here every one shows all levels.
        window.findViewById(R.id.radioError).performClick();
        assertEquals(4, adapter.getCount());
        // Clicking a level button also hides the radio group of levels.
        assertNotEquals(View.VISIBLE, window.findViewById(R.id.rgPriorityLevels).getVisibility());
    }
}
