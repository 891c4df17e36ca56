package com.wk.xdxz;

import engine.ScriptEngine;

import java.util.LinkedList;
import java.util.List;

/**
 * A Lua onEvent handler in the engine stand-in that records each UI event it gets as
 * "type,window,event,json".
 */
public class EngineEvents {
    public static final List<String> received = new LinkedList<String>();

    public static void listen() {
        received.clear();
        String error = ScriptEngine.run("function onEvent(t, w, e, j)\n"
                + "  import('com.wk.xdxz.EngineEvents').received:add(t .. ',' .. w .. ',' .. e .. ',' .. tostring(j))\n"
                + "  return 'handled'\n"
                + "end");
        if (error != null) {
            throw new IllegalStateException(error);
        }
    }
}
