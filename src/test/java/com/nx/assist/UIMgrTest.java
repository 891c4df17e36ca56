/*
 * Tests how UIMgr saves and loads config files in the work directory, its refusal of names that
 * lead outside that directory, and how events and Lua calls reach the engine, where EngineEvents
 * records them. Before each test, init sets up AppUtil, UIMgr and the recorder.
 */
package com.nx.assist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import accessibility.remote.FileDirectories;
import app.monitor.AppUtil;

import com.wk.xdxz.EngineEvents;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UIMgrTest {
    private final UIMgr uiMgr = UIMgr.getInstance();

    @Before
    public void init() {
        AppUtil.init(RuntimeEnvironment.getApplication());
        uiMgr.init(RuntimeEnvironment.getApplication());
        EngineEvents.listen();
    }

    @Test
    public void savesAndLoadsWindowConfigsInTheWorkDir() throws Exception {
        // the name and the values are both read under the hidden key, so the file holds its own name
        uiMgr.setUIConfig("{\"\":\"sub/cfg.json\"}");
        // getUIConfig reads the saved file back by the same relative name.
        assertEquals("sub/cfg.json", uiMgr.getUIConfig("sub/cfg.json"));
        // The subfolder in the name was created under the work directory.
        assertTrue(new File(FileDirectories.getInstance().getWorkDir(), "sub/cfg.json").isFile());

        AppUtil.writeFile("{\"0\":{\"name\":\"Ann\"}}", FileDirectories.getInstance().getAssetFile("ui.json").getPath());
        // loadUIConfig reads from the asset directory and returns a map of maps; a missing file
        // gives an empty map.
        assertEquals("Ann", uiMgr.loadUIConfig("ui.json").get("0").get("name"));
        assertTrue(uiMgr.loadUIConfig("missing.json").isEmpty());
    }

    @Test
    public void configNamesMustStayInsideTheWorkDir() {
        File outside = new File(FileDirectories.getInstance().getWorkDir().getParentFile(), "evil.json");
        // A name that climbs out through .. makes setUIConfig write nothing.
        uiMgr.setUIConfig("{\"\":\"../evil.json\"}");
        assertFalse(outside.exists());
        // The file is then created directly, so the nulls below come from the name check and not
        // from a missing file.
        AppUtil.writeFile("{\"0\":{\"a\":\"b\"}}", outside.getPath());
        assertNull(uiMgr.getUIConfig("../evil.json"));
        assertNull(uiMgr.getUIConfig(outside.getAbsolutePath()));
        // Backslash separators and absolute paths are refused as well.
        assertNull(uiMgr.getUIConfig("sub\\..\\..\\evil.json"));
        assertEquals(Collections.emptyMap(), uiMgr.loadUIConfig("a/../../evil.json"));
    }

    @Test
    public void eventsAndLuaCallsReachTheEngine() {
        // A Lua call goes to the engine as event 106 with window -1, and the engine's answer is
        // returned.
        assertEquals("handled", uiMgr.sendLuaCall("web", "{}", 2));
        assertEquals("12,-1,106,{\"\":\"{\\\"\\\":2}\"}", EngineEvents.received.get(0));
        assertEquals("handled", uiMgr.sendEvent(4, 101));
        assertEquals("12,4,101,{\"\":0}", EngineEvents.received.get(1));

        // close posts its close event, 105, to the main thread. It is recorded only after the
        // looper runs.
        uiMgr.close(4, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12,4,105,{\"\":0}", EngineEvents.received.get(2));
    }

    @Test
    public void anEngineThreadSetsValuesOnTheMainThread() throws Exception {
        // A one-element array lets the inner Runnable hand its result back.
        final String[] answer = {"not run"};
        Thread engine = new Thread(new Runnable() {
            @Override
            public void run() {
                answer[0] = uiMgr.setUIValue(9, "{\"\":1}");
            }
        });
        engine.start();
        // setUIValue runs its work on the main thread and waits for it, so the test keeps idling
        // the looper until the engine thread ends.
        while (engine.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            engine.join(10);
        }
        // The value was set, and setUIValue returned an empty string.
        assertEquals("", answer[0]);
    }
}
