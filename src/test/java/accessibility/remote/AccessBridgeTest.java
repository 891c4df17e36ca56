/*
 * Checks that a UI event sent through UIMgr reaches the Lua onEvent function and that its return
 * value comes back, and that a failing or removed handler gives null.
 */
package accessibility.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.nx.assist.UIMgr;

import engine.ScriptEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessBridgeTest {
    @Test
    public void uiEventsReachOnEventAndItsAnswerComesBack() {
        // ScriptEngine.run returns null on success. This handler joins its four arguments with
        // slashes, so the answer shows each one.
        assertNull(ScriptEngine.run("function onEvent(type, win, ev, json) return type .. '/' .. win .. '/' .. ev .. '/' .. json end"));
        // the event's JSON keys are hidden strings (""), so the three values land on one key
        assertEquals("12/3/5/{\"\":0}", UIMgr.getInstance().sendEvent(3, 5, 0));

        // An error inside onEvent, and later a nil onEvent, both make sendEvent return null rather
        // than throw.
        assertNull(ScriptEngine.run("function onEvent() error('broken') end"));
        assertNull(UIMgr.getInstance().sendEvent(3, 5, 0));
        assertNull(ScriptEngine.run("onEvent = nil"));
        assertNull(UIMgr.getInstance().sendEvent(3, 5, 0));
    }
}
