/*
 * Lets a Lua table implement a Java interface: the LuaValue proxy factories create this handler,
 * and invoke sends each call to the table field with the called method's name. The handler gives
 * the table its own Lua thread and synchronizes every call on itself. Numeric results are
 * converted to the declared return type, and a missing field, a Lua error or a null result gives a
 * type default. After release(), invoke returns null for every call.
 */
package app.text.runtime.script.bridge;

import android.util.Log;

import app.text.StringDecoder;

import com.nx.assist.lua.LuaNative;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

public class LuaInvocationHandler implements InvocationHandler {

    public LuaValue target;

    public long luaThread;
    public int threadRef;

    /**
     * Placed before the proxy's identity hash in the text built for the second special-cased name;
     * toProxy passes the interface name, toInterfaceProxy the raw type list.
     */
    public String prefix = "";

    public LuaInvocationHandler(LuaValue target, String prefix) {
        super();
        this.target = target;
        // The thread is created and referenced on the table's current state before target.luaState
        // is replaced, so later getField and call on target run on this thread.
        luaThread = LuaNative.newthread(target.luaState);
        threadRef = LuaNative.Lref(target.luaState, LuaNative.LUA_REGISTRYINDEX);
        target.luaState = luaThread;
        this.prefix = prefix;

        LuaNative.addInvokeHandleRef(this);
    }

    public void release() {
        synchronized (this) {
            // The null check makes a second release do nothing.
            if (target != null) {
                target.finalize();
                target = null;
                LuaNative.LunRef(luaThread, LuaNative.LUA_REGISTRYINDEX, threadRef);
            }
        }
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
        synchronized (this) {
            if (target == null) {
                return null;
            }

            String name = method.getName();

            // Two method names, each compared with a decoded constant, are answered in Java from
            // the proxy's identity hash without asking Lua.
            if (name.compareTo(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))))==0) {
                return System.identityHashCode(proxy);
            }
            if (name.compareTo(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))))==0) {
                return prefix + StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, ""))) + System.identityHashCode(proxy);
            }

            // Only the name is used, so overloads of one method all reach the same Lua function.
            LuaValue luaFun = target.getField(name);

            if (luaFun.isNil())
                return defaultValue(method.getReturnType());

            Object result = null;
            Class<?> ret = method.getReturnType();
            try {
                if (ret.equals(java.lang.Void.class) || ret.equals(java.lang.Void.TYPE)) {
                    luaFun.call(args);
                } else {
                    result = luaFun.call(args);
                    // Lua numbers come back as Double or Long: a Double is always converted, a
                    // Long only when the return type can't hold it as is, e.g. Long 3 for an int
                    // method goes through convertLuaNumber, for an Object method it stays.
                    if (result instanceof Double) {
                        result = LuaNative.convertLuaNumber((Double) result, ret);
                    } else if (result instanceof Long && !ret.isInstance(result)) {
                        result = LuaNative.convertLuaNumber((Long) result, ret);
                    }
                }
            } catch (Exception ex) {
                // A failing call is logged with the method name and not rethrown, so the caller
                // gets the default below.
                Log.i(StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, ""))), name + " " + ex.getMessage());
            }
            luaFun.finalize();
            if (result == null) {
                // A Boolean wrapper return gets FALSE here, where defaultValue would give null.
                if (ret.equals(java.lang.Boolean.TYPE) || ret.equals(java.lang.Boolean.class)) {
                    return Boolean.FALSE;
                }
                return defaultValue(ret);
            }

          return result;
        }
    }

    /** 0, false or '\0' for a primitive type, which a proxy can't give back as null; else null. */
    private static Object defaultValue(Class<?> type) {
        // A fresh one-element array is zero-filled, so its element is the boxed default; void is
        // excluded because Array.newInstance rejects it.
        return type.isPrimitive() && type != Void.TYPE ? Array.get(Array.newInstance(type, 1), 0) : null;
    }
}
