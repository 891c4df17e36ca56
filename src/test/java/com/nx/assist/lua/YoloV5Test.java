package com.nx.assist.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.monitor.AppUtil;
import engine.ScriptEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class YoloV5Test {
    /** What the script hands back to the test. */
    public static String json;
    public static String boxes;

    @Test
    public void detectGivesOneBoxPerColourAsJson() {
        // With a context, init loads its libraries by hidden (empty) names through System.loadLibrary,
        // which throws; without one it goes through AppUtil.loadNativeLibrary, which fails softly for
        // the empty name, and then uses the natives already loaded.
        ReflectionHelpers.setStaticField(AppUtil.class, "sContext", null);
        String script = """
                local Y = import("com.nx.assist.lua.YoloV5")
                if not Y.init("red,blue", "", "") then error("init") end
                local Config = import("android.graphics.Bitmap$Config")
                local bmp = import("android.graphics.Bitmap").createBitmap(6, 5, Config.ARGB_8888)
                local function fill(x0, y0, x1, y1, c)
                    for y = y0, y1 do for x = x0, x1 do bmp:setPixel(x, y, c) end end
                end
                fill(0, 0, 5, 4, 0xFFFFFFFF)
                fill(1, 1, 2, 2, 0xFFFF0000)
                fill(3, 2, 5, 3, 0xFF0000FF)
                bmp:setPixel(5, 3, 0xFFFFFFFF)
                local test = import("com.nx.assist.lua.YoloV5Test")
                test.json = Y.detect(bmp, false)
                local objs, t = Y():nativeDetect(bmp, false), {}
                for i = 0, 1 do
                    local o = objs[i]
                    t[#t + 1] = string.format("%s %g,%g %gx%g %.3f", o.label, o.x, o.y, o.w, o.h, o.prob)
                end
                test.boxes = table.concat(t, "; ")
                """;
        assertNull(ScriptEngine.run(script));
        // every key of the JSON is a hidden string (""), so each object keeps only its last value, prob
        assertEquals("[{\"\":1},{\"\":0.8333333134651184}]", json);
        assertEquals("red 1,1 2x2 1.000; blue 3,2 3x2 0.833", boxes);
    }
}
