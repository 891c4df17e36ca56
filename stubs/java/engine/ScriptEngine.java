/*
 * Stand-in for the app's native script engine, which is not in this repo: the one entry that runs a
 * Lua script in the engine stand-in built from stubs/engine (libxdxzengine.so).
 */
package engine;

/** Runs Lua scripts in the engine's one Lua state, which lives as long as the process. */
public final class ScriptEngine {
    private ScriptEngine() {
    }

    /** Runs Lua source text; returns null on success, else the error message. */
    public static native String run(String script);
}
