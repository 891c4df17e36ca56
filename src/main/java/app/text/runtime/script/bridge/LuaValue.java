/*
 * Wraps one Lua value by holding a registry reference to it, so Java can keep it after the stack
 * slot it came from is gone. Each query pushes the value with pushSelf, reads or converts the top
 * slot and pops it, so the stack height is the same afterwards. callMulti pushes the value and its
 * arguments, runs a protected call and turns the results into Java objects. toProxy and
 * toInterfaceProxy hand a table to LuaInvocationHandler so it can implement Java interfaces.
 * finalize drops the reference and sets ref to -1.
 */
package app.text.runtime.script.bridge;

import app.text.StringDecoder;

import com.nx.assist.lua.LuaNative;

import java.lang.reflect.Proxy;
import java.util.StringTokenizer;

public class LuaValue {

    /**
     * Registry index of the wrapped value; -1 while none is held.
     */
    public int ref = -1;
    /**
     * LuaInvocationHandler may switch this to its own thread; every stack operation uses the
     * current value.
     */
    public long luaState;

    public LuaValue(long L, int stack) {
        luaState = L;
        storeRef(stack);
    }

    /**
     * Wraps v[key]. Stack trace: [v] after pushSelf, [v,key], getTable gives [v,value], remove
     * gives [value], storeRef references a copy, and the pop leaves the stack as it was.
     */
    public LuaValue(LuaValue v, String key) throws Exception {
        luaState = v.getState();
        // Only tables and userdata are indexed; any other value throws.
        if (v.isTable() || v.isUserdata()) {
            v.pushSelf();
            LuaNative.pushString(luaState, key);
            LuaNative.getTable(luaState, -2);
            LuaNative.remove(luaState, -2);
            storeRef(-1);
            LuaNative.pop(luaState, 1);
        } else {
            throw new Exception(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
        }
    }

    public void pushSelf() {
        LuaNative.rawGetI(luaState, LuaNative.LUA_REGISTRYINDEX, ref);
    }

    public void storeRef(int stack) {
        // The slot is copied so the original stays where the caller put it; the copy is what goes
        // into the registry.
        LuaNative.pushValue(luaState, stack);
        ref = LuaNative.ref(this, LuaNative.LUA_REGISTRYINDEX);
    }

    @Override
    public synchronized void finalize() {
        try {
            if (luaState != 0) {
                if (ref >= 0) {
                    LuaNative.unRef(this, LuaNative.LUA_REGISTRYINDEX, ref);
                    ref = -1;
                }
            }
        } catch (Exception e) {
            // A failure to unreference is printed with the ref and not rethrown.
            System.err.println(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))) + ref);
        }
    }

    // base type
    public boolean isString() {
        pushSelf();
        boolean value = LuaNative.isString(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public boolean isNumber() {
        pushSelf();
        boolean value = LuaNative.isNumber(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public double toNumber() {
        pushSelf();
        double value = LuaNative.toNumber(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public boolean isBoolean() {
        pushSelf();
        boolean value = LuaNative.isBoolean(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public boolean toBoolean() {
        pushSelf();
        boolean value = LuaNative.toBoolean(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public boolean isNil() {
        pushSelf();
        boolean value = LuaNative.isNil(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public boolean isFunction() {
        pushSelf();
        boolean value = LuaNative.isFunction(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public boolean isTable() {
        pushSelf();
        boolean value = LuaNative.isTable(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public boolean isObject() {
        pushSelf();
        boolean value = LuaNative.isObject(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public boolean isUserdata() {
        pushSelf();
        boolean value = LuaNative.isUserdata(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    // special type
    public Object getUserdata() throws Exception {
        pushSelf();
        Object value = LuaNative.getObjectFromUserdata(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public Object call(Object... params) throws Exception {
        // One result is requested, so result[0] is the first value the function returned.
        Object[] result = callMulti(params, 1);
        return result[0];
    }

    public Object[] callMulti(Object[] params, int returnCount) throws Exception {
        // Tables and userdata pass this check as well as functions; whether they can really be
        // called is left to pcall, which reports an error otherwise.
        if (!(isFunction() || isTable() || isUserdata()))
            throw new Exception(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));

        // Taken before the function is pushed, so top minus stackTop after pcall counts only the
        // results.
        int stackTop = LuaNative.getTop(luaState);

        pushSelf();
        int paramCount = 0;
        if (params != null) {
            paramCount = params.length;
            for (Object param : params) {
                LuaNative.pushObjectValue(luaState, param);
            }
        }

        // Error function 0 means no handler; on failure the error object is left on top.
        int run = LuaNative.pcall(luaState, paramCount, returnCount, 0);
        if (run != 0) {
            String strError = "";
            // The message is used only when the error object is a string; it is popped either way.
            if (LuaNative.isString(luaState, -1)) {
                strError = LuaNative.toString(luaState, -1);
            }
            LuaNative.pop(luaState, 1);
            switch (run) {
                case LuaNative.LUA_ERRRUN: strError = StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, ""))) + strError; break;
                case LuaNative.LUA_ERRMEM: strError = StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, ""))) + strError; break;
                case LuaNative.LUA_ERRERR: strError = StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, ""))) + strError; break;
                // Unknown status codes keep the numeric code in the message.
                default:strError = StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, ""))) + run
                        + StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, ""))) + strError;
            }

            throw new Exception(strError);
        }

        // For LUA_MULTRET everything above stackTop is taken, e.g. stackTop 4 and a function
        // returning three values gives top 7 and returnCount 3.
        if (returnCount == LuaNative.LUA_MULTRET) {
            returnCount = LuaNative.getTop(luaState) - stackTop;
        }
        int resultCount = LuaNative.getTop(luaState) - stackTop;
        // Throws when fewer values than requested are on the stack.
        if (resultCount < returnCount)
            throw new Exception(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));
        Object[] result = new Object[returnCount];
        // Popping from the top fills the array back to front: for results a,b, b is on top and
        // goes to result[1], then a to result[0]; the stack ends at stackTop.
        while (returnCount > 0) {
            result[returnCount - 1] = LuaNative.toJavaObject(luaState, -1);
            LuaNative.pop(luaState, 1);
            returnCount--;
        }
        return result;
    }

    @Override
    public String toString() {
        try {
            // The checks run in a fixed order and the first match wins; numbers go through
            // String.valueOf(double), so 3 prints as "3.0".
            if (isNil())
                return StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, "")));
            if (isBoolean())
                return String.valueOf(toBoolean());
            if (isNumber())
                return String.valueOf(toNumber());
            if (isString())
                return toLuaString();
            if (isFunction())
                return StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, "")));
            if (isObject())
                return getUserdata().toString();
            if (isUserdata())
                return StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, "")));
            if (isTable())
                return StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{},
                        StringDecoder.decode(new byte[]{}, "")));
        } catch (Exception e) {
            // Any exception, and any value matching none of the checks, gives null rather than
            // text.
            return null;
        }
        return null;
    }

    public String toLuaString() {
        pushSelf();
        String value = LuaNative.toString(luaState, -1);
        LuaNative.pop(luaState, 1);
        return value;
    }

    public LuaValue getField(String name) throws Exception {
        // LuaInvocationHandler calls isNil on the result and finalize once the call is done.
        return LuaNative.getLuaObject(this, name);
    }

    public long getState() {
        return luaState;
    }

    public Object toProxy(Class c) throws Exception {
        if (!isTable())
            throw new Exception(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));

        Class[] intfs = {c};
        // The handler's constructor moves this wrapper onto a new Lua thread, and its release()
        // finalizes this wrapper.
        LuaInvocationHandler handler = new LuaInvocationHandler(this, c.toString());

        return Proxy.newProxyInstance(
                c.getClassLoader(),
                intfs,
                handler);
    }

    public Object toInterfaceProxy( String typeTableString ) throws ClassNotFoundException, Exception
    {
        if (!isTable())
            throw new Exception(StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{},
                    StringDecoder.decode(new byte[]{}, ""))));

        // typeTableString is split on the decoded delimiter; each token must be a fully qualified
        // name Class.forName can load, or ClassNotFoundException is thrown.
        StringTokenizer tokenizer = new StringTokenizer(typeTableString, StringDecoder.decode(new byte[]{30},
                StringDecoder.decode(new byte[]{},
                StringDecoder.decode(new byte[]{}, ""))));
        // Sized by countTokens before any token is read, so the loop fills every slot.
        Class[] interfaceType = new Class[tokenizer.countTokens()];
        int loop = 0;
        while (tokenizer.hasMoreTokens()) {
            String classString = tokenizer.nextToken();
            interfaceType[loop++] = Class.forName(classString);
        }

        LuaInvocationHandler handler = new LuaInvocationHandler(this, typeTableString);
        // Uses LuaValue's class loader, so every listed type must be an interface visible from it,
        // or newProxyInstance throws IllegalArgumentException.
        return Proxy.newProxyInstance( LuaValue.class.getClassLoader(), interfaceType, handler );
    }
}
