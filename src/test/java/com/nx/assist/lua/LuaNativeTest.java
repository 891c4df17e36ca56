/*
 * Runs Lua scripts through ScriptEngine to exercise LuaNative's bridge to Java. The scripts cover
 * constructors and fields, arrays and collections built with create, Lua tables acting as Java
 * interfaces, and choosing an overload by Lua type. Each script begins with check, which raises a
 * Lua error naming the failed case. ScriptEngine.run returns that error as a string, and
 * assertNull then fails with it. The static out field lets a script hand a Java proxy back to the
 * test. convertLuaNumber is also called directly to check the Java type each Lua number becomes.
 */
package com.nx.assist.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.monitor.AppUtil;
import engine.ScriptEngine;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LuaNativeTest {
    /** What a script hands back to the test. */
    public static Object out;

    /** Overloads that only the Lua type of the argument tells apart. */
    public static class Probe {
        /**
         * A Lua number picks this overload; kind("1") has to pick the String one and not be
         * coerced to int.
         */
        public static String kind(int i) {
            return "int";
        }

        public static String kind(String s) {
            return "string";
        }

        public static String kind(Runnable r) {
            // Runs the Runnable before returning, so the script can see its table's run function
            // was called.
            r.run();
            return "runnable";
        }

        public static String orNull(String s) {
            // Lua nil reaches Java as null, which this turns into the text "null".
            return s == null ? "null" : s;
        }
    }

    /**
     * Level 2 makes error report the line that called check rather than check itself.
     */
    private static final String CHECK =
            "local function check(ok, what) if not ok then error(what, 2) end end\n";

    @Before
    public void setUp() {
        // AppUtil needs the application context first, because the first script calls
        // getAppContext.
        AppUtil.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void scriptReachesJavaThroughTheBridgeAndClearReleasesIt() throws Exception {
        String script = CHECK + """
                local ctx = import("app.monitor.AppUtil").getAppContext()
                local p = import("android.graphics.Point")(3, 4)
                check(p.x == 3 and p.y == 4, "constructor with arguments, field read")
                p.x = 10
                check(p:toString() == "Point(10, 4)", "field write")
                local tv = import("android.widget.TextView")(ctx)
                tv:setText("typed")
                check(tv:getText() == "typed", "setText(CharSequence)")
                tv:setText(import("com.wk.xdxz.R$string").app_name)
                check(tv:getText() == "xdxz", "setText(int)")
                check(import("com.nx.baseui.FlowRadioGroup")():getContext():equals(ctx), "View(Context)")
                local names = newArray(import("java.lang.String"), 2)
                names[0], names[1] = "a", "b"
                local ints = create(import("java.lang.Integer").TYPE, {3, 1, 2})
                local Arrays = import("java.util.Arrays")
                check(Arrays.toString(names) == "[a, b]" and Arrays.toString(ints) == "[3, 1, 2]", "arrays")
                local list = create(import("java.util.ArrayList"), {3, 1, 2})
                local map = create(import("java.util.HashMap"), {k = "v", t = {}, u = {}})
                check(list:size() == 3 and list:get(0) == 3 and map:get("k") == "v", "list and map")
                local Comparator = import("java.util.Comparator")
                import("java.util.Collections").sort(list, create(Comparator, {compare = function(a, b) return b - a end}))
                check(list:toString() == "[3, 2, 1]", "Lua Comparator called by Java")
                local ran
                import("java.lang.Thread")(create(import("java.lang.Runnable"), {run = function() ran = true end})):start()
                for i = 1, 500 do if ran then break end sleep(10) end
                check(ran, "Lua Runnable called on another thread")
                local Callable = import("java.util.concurrent.Callable")
                import("com.nx.assist.lua.LuaNativeTest").out = create(Callable, {call = function() return "called" end})
                """;
        assertNull(ScriptEngine.run(script));
        // out holds a Callable proxy whose call runs the Lua function from the script.
        Callable<?> call = (Callable<?>) out;
        assertEquals("called", call.call());
        // While the proxy is alive, the bridge keeps an entry for it in mInvokeList.
        assertFalse(LuaNative.mInvokeList.isEmpty());

        // After clear(0), both lists are empty and the same proxy's call returns null instead of
        // "called".
        LuaNative.clear(0);
        assertTrue(LuaNative.mRefList.isEmpty());
        assertTrue(LuaNative.mInvokeList.isEmpty());
        assertNull(call.call());
    }

    @Test
    public void floatKeepsItsFractionInAMapAndArrayListTakesWhatLuaAdds() {
        // 2.5 must still read back as 2.5 after a round trip through the HashMap, and
        // ArrayList.add must accept a Lua string.
        String script = CHECK + """
                local m = import("java.util.HashMap")()
                m:put("half", 2.5)
                check(m:get("half") == 2.5, "a float put into a map keeps its fraction")
                local l = import("java.util.ArrayList")()
                l:add("a")
                check(l:size() == 1 and l:get(0) == "a", "ArrayList.add from Lua")
                """;
        assertNull(ScriptEngine.run(script));
    }

    @Test
    public void nestedTablesIntegerKeysAndUndefinedProxyMethods() {
        // "[I" names the int[] class, so the nested tables {{1, 2}, {3}} become the int[][]
        // printed as "[[1, 2], [3]]". A map made from a Lua list is keyed by position, so it is
        // read and written with m[1]. A Comparator proxy whose table lacks compare, or whose
        // compare returns nil, gives 0 for the int result.
        String script = CHECK + """
                local grid = create(import("[I"), {{1, 2}, {3}})
                check(import("java.util.Arrays").deepToString(grid) == "[[1, 2], [3]]", "int[][] from nested tables")
                local m = create(import("java.util.HashMap"), {"a", "b"})
                check(m[1] == "a", "a map from a Lua list is read by index")
                m[1] = "z"
                check(m:size() == 2 and m[1] == "z", "and written by index")
                local Comparator = import("java.util.Comparator")
                check(create(Comparator, {}):compare(1, 2) == 0, "an int method the table lacks gives 0")
                check(create(Comparator, {compare = function() end}):compare(1, 2) == 0, "one that gives nil too")
                """;
        assertNull(ScriptEngine.run(script));
    }

    @Test
    public void convertLuaNumberGivesTheTargetType() {
        // The fraction is dropped when converting to int: 2.9 becomes 2.
        assertEquals(2, LuaNative.convertLuaNumber(2.9, int.class));
        assertEquals(2.5f, LuaNative.convertLuaNumber(2.5, float.class));
        assertEquals(7.0, LuaNative.convertLuaNumber(7L, double.class));
        assertEquals((byte) 7, LuaNative.convertLuaNumber(7L, byte.class));
        assertEquals(Double.valueOf(2.5), LuaNative.convertLuaNumber(2.5, Double.class));
        // A boxed Integer target also truncates, so 2.5 becomes 2.
        assertEquals(Integer.valueOf(2), LuaNative.convertLuaNumber(2.5, Integer.class));
        assertEquals(Long.valueOf(7), LuaNative.convertLuaNumber(7L, Long.class));
        assertEquals(Double.valueOf(7), LuaNative.convertLuaNumber(7L, Double.class));
        // An Object target with the integral 7L gives Integer 7, not Long.
        assertEquals(Integer.valueOf(7), LuaNative.convertLuaNumber(7L, Object.class));
        // A non-numeric target such as String gives null.
        assertNull(LuaNative.convertLuaNumber(7L, String.class));
    }

    @Test
    public void overloadIsChosenByLuaTypeAndAMissingOneIsALuaError() {
        String script = CHECK + """
                local Probe = import("com.nx.assist.lua.LuaNativeTest$Probe")
                check(Probe.kind(1) == "int", "number")
                check(Probe.kind("1") == "string", "a string must not match int")
                local ran
                check(Probe.kind({run = function() ran = true end}) == "runnable" and ran, "table as interface")
                check(Probe.orNull(nil) == "null", "nil")
                local ok, err = pcall(Probe.kind, true)
                check(not ok and err:find("kind(int)", 1, true), "no overload for a boolean")
                """;
        assertNull(ScriptEngine.run(script));
        // Outside pcall, a call with no matching overload comes back as a "script:1:
        // java.lang.Exception: " message that lists candidate signatures, such as
        // kind(java.lang.String).
        String err = ScriptEngine.run("import('com.nx.assist.lua.LuaNativeTest$Probe').kind(true)");
        assertTrue(err, err.startsWith("script:1: java.lang.Exception: ") && err.contains("kind(java.lang.String)"));
    }
}
