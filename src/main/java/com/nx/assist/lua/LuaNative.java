/*
 * Bridges a Lua runtime (reached through the native methods keyed by a state handle L) and Java
 * objects through reflection. Lua-side indexing, assignment, construction and calls on Java
 * objects resolve fields, methods, nested classes and constructors here. Stack values are
 * converted to the required Java types by compareTypes, and results go back through
 * pushObjectValue. checkMethod must fill mMethodCache before callMethod can find candidates,
 * because callMethod does no reflection lookup of its own. Three static maps are shared by every
 * Lua state: registry references, invocation handlers and the method cache. clear(L) empties all
 * three.
 */
package com.nx.assist.lua;

import app.text.StringDecoder;
import app.monitor.AppUtil;
import app.text.runtime.script.bridge.LuaInvocationHandler;
import app.text.runtime.script.bridge.LuaValue;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class LuaNative {
    /**
     * Marks that a call should keep every result.
     */
    public static final int LUA_MULTRET = -1;
    public static final int LUA_TNONE = -1;
    /**
     * Type tags returned by luaType; compareTypes and toJavaObject switch on them.
     */
    public static final int LUA_TNIL = 0;
    public static final int LUA_TBOOLEAN = 1;
    public static final int LUA_TLIGHTUSERDATA = 2;
    public static final int LUA_TNUMBER = 3;
    public static final int LUA_TSTRING = 4;
    public static final int LUA_TTABLE = 5;
    public static final int LUA_TFUNCTION = 6;
    public static final int LUA_TUSERDATA = 7;
    public static final int LUA_TTHREAD = 8;

    /**
     * Status codes a protected call can report.
     */
    public static final int LUA_ERRRUN = 2;
    public static final int LUA_ERRMEM = 4;
    public static final int LUA_ERRGCMM = 5;
    public static final int LUA_ERRERR = 6;

    public static final int LUAI_MAXSTACK = 1000000;
    /**
     * Pseudo-index of the Lua registry: -1000000 - 1000 = -1001000.
     */
    public static final int LUA_REGISTRYINDEX = -LUAI_MAXSTACK - 1000;

    /**
     * Tracks each LuaValue holding a registry reference, filled by ref and drained by unRef and
     * clear. Access goes through synchronized blocks on the map itself, since HashMap is not
     * thread-safe.
     */
    public static Map<LuaValue, Integer> mRefList = new HashMap<LuaValue, Integer>();
    /**
     * Used as a set of handlers to release in clear; the stored value is always 1.
     */
    public static Map<LuaInvocationHandler, Long> mInvokeList = new HashMap<LuaInvocationHandler, Long>();
    /**
     * Candidate methods keyed by class text plus method name. checkMethod fills it and callMethod
     * reads it. Hashtable makes each single get or put synchronized.
     */
    public static Map<String, ArrayList<Method>> mMethodCache = new Hashtable<String, ArrayList<Method>>();

    /**
     * Wraps the Lua value at a stack index or reference as a LuaValue; intValue truncates any
     * fractional Number.
     */
    public static LuaValue getLuaObject(long L, Number refIndex) throws Exception {
        return new LuaValue(L, refIndex.intValue());
    }

    public static LuaValue getLuaObject(LuaValue value, String fieldName) throws Exception {
        return new LuaValue(value, fieldName);
    }

    /**
     * Registers a handler so clear can release it later; registering it again only overwrites the
     * same entry.
     */
    public static void addInvokeHandleRef(LuaInvocationHandler handle) {
        synchronized (mInvokeList) {
            mInvokeList.put(handle, (long) 1);
        }
    }

    // Base functions
    public static native boolean isFunction(long L, int refIndex);

    public static native boolean isTable(long L, int index);

    public static native boolean isUserdata(long L, int index);

    public static native boolean isString(long L, int index);

    public static native void newtable(long L);

    public static native void pushValue(long L, int index);

    public static native int luaType(long L, int index);

    public static native void setField(long L, int index, String key);

    public static native void setTable(long L, int index);

    public static native int getTable(long L, int index);

    public static native int rawGet(long L, int index);

    public static native void rawSet(long L, int index);

    public static native int rawGetI(long L, int index, long n);

    public static native void setGlobal(long L, String key);

    public static native int getGlobal(long L, String key);

    public static native int pcall(long L, int nArgs, int nResults, int errfrc);

    public static native void pop(long L, int n);

    public static native void remove(long L, int index);

    public static native int getTop(long L);

    public static native long newthread(long L);

    public static native double toNumber(long L, int index);

    public static native int pushString(long L, String value);

    public static native boolean isNil(long L, int index);

    public static native boolean isBoolean(long L, int index);

    public static native boolean toBoolean(long L, int index);

    public static native int pushBoolean(long L, boolean value);

    public static native boolean isNumber(long L, int index);

    public static native boolean isInteger(long L, int index);

    public static native long toInteger(long L, int index);

    public static native int pushInteger(long L, long value);

    public static native int pushNumber(long L, double value);

    public static native String toString(long L, int index);

    public static native void pushNil(long L);

    public static native int pushJavaObject(long L, Object obj);

    public static native int objLen(long L, int index);

    public static native boolean isObject(long L, int index);

    public static native int next(long L, int index);

    public static native Object getObjectFromUserdata(long L, int index);

    public static native Bitmap snapShotJava(int x, int y, int width, int height);

    public static native int Lref(long L, int index);

    public static native void LunRef(long L, int index, int ref);

    /**
     * Resolves a Lua read of key on a Java object or class, trying field, then method, then nested
     * class, and stops at the first hit. 1 means one value was pushed (field value or class). 2
     * means methods named key exist and are cached for callMethod, with nothing pushed. 0 means
     * nothing matched and nothing was pushed.
     */
    public static int objectIndex(long L, Object obj, String key) {
        int result = 0;
        if (checkField(L, obj, key) != 0) {
            result = 1;
        } else if (checkMethod(L, obj, key) != 0) {
            result = 2;
        } else if (checkClass(L, obj, key) != 0) {
            result = 1;
        }
        return result;
    }

    /**
     * Resolves a Lua assignment of the value at stack index 3 to key. It returns 1 once a setter
     * path has stored the value, else 0; a conversion failure propagates as an exception instead
     * of returning 0.
     */
    public static int objectNewIndex(long L, Object obj, String key) throws Exception {
        int result = 0;
        if (setFieldValue(L, obj, key) != 0) {
            result = 1;
        } else if (javaSetter(L, obj, key) != 0) {
            result = 1;
        }
        return result;
    }

    /**
     * Only non-negative references are recorded. A negative result is returned but not tracked, so
     * a later unRef for that object does nothing.
     */
    public static int ref(LuaValue obj, int refIndex) {
        int r;
        synchronized (mRefList) {
            r = Lref(obj.luaState, refIndex);
            if (r >= 0) {
                mRefList.put(obj, r);
            }
        }
        return r;
    }

    /**
     * Releases only when obj is still tracked, so a second unRef for the same object is a no-op.
     * The r argument is released, not the value stored in the map.
     */
    public static void unRef(LuaValue obj, int refIndex, int r) {
        synchronized (mRefList) {
            Integer reObj = mRefList.get(obj);
            if (reObj != null) {
                LunRef(obj.luaState, refIndex, r);
                mRefList.remove(obj);
            }
        }
    }

    /**
     * Always pushes exactly one string value; a null obj throws before anything is pushed.
     */
    public static int getObjectString(long L, Object obj) {
        pushObjectValue(L, obj.toString());
        return 1;
    }

    /**
     * The index is used as given, so arrays and lists are zero-based here, and out-of-range
     * indexes throw from Array.get or List.get.
     */
    public static int getArrayValue(long L, Object obj, int index) throws Exception {
        Class clazz = obj.getClass();

        Object r = null;
        if (clazz.isArray()) {
            r = Array.get(obj, index);
        } else if (obj instanceof List) {
            List<Object> list = (List<Object>) obj;
            r = list.get(index);
        } else if (obj instanceof Map) {
            Map<Object, Object> m = (Map<Object, Object>) obj;
            // Tries an Integer key first, then a Long key, because createMap and toJavaObject turn
            // Lua integers into Long. For a map holding key 5L, index 5 misses Integer 5 and
            // returns the value for 5L.
            r = m.containsKey(index) ? m.get(index) : m.get((long) index);
        } else {
            throw new Exception(
                    StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + obj.getClass().getName() + StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + index);
        }
        // A null element and a missing map key both reach Lua as nil; either way exactly one value
        // is pushed.
        if (r != null) {
            pushObjectValue(L, r);
        } else {
            LuaNative.pushNil(L);
        }
        return 1;
    }

    /**
     * Stores the value at stack index 3 and pushes nothing, hence the 0 result.
     */
    public static int setArrayValue(long L, Object obj, int index) throws Exception {
        Class clazz = obj.getClass();
        if (clazz.isArray()) {
            Class elementType = obj.getClass().getComponentType();
            Object r = null;
            try {
                // Array elements are converted to the component type, so a Lua string stored into
                // an int[] throws rather than being stored.
                r = compareTypes(L, elementType, 3);
                Array.set(obj, index, r);
            } catch (Exception e) {
                throw e;
            }
        } else if (obj instanceof List) {
            List<Object> list = (List<Object>) obj;
            // List and map values are not type-checked: integers arrive as Long, floats as Double,
            // tables and functions as LuaValue. List.set requires an existing index, so it cannot
            // append.
            Object data = toJavaObject(L, 3);
            list.set(index, data);
        } else if (obj instanceof Map) {
            Map<Object, Object> m = (Map<Object, Object>) obj;
            Object data = toJavaObject(L, 3);
            // Reuses a Long key when one is already present, otherwise stores under Integer. With
            // key 3L present, index 3 overwrites it; with no entry, a new Integer 3 key is added.
            m.put(m.containsKey((long) index) ? (Object) (long) index : index, data);
        } else {
            throw new Exception(
                    StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + obj.getClass().getName() + StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + toJavaObject(L, 3) + StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + index);
        }
        return 0;
    }

    /**
     * Writes the value at stack index 3 into a field. Public fields, including inherited ones, are
     * found first. Otherwise a field declared directly on the class is tried, so inherited
     * non-public fields are never found. Returns 0 when no usable field exists, 1 after a
     * successful write.
     */
    public static int setFieldValue(long L, Object object, String fieldName) throws Exception {
        int result = 0;
        if (object == null) return result;
        Class objectClass = null;
        boolean isStaticAccess = false;
        // A Class argument means static access: lookup happens on that class itself, not on
        // java.lang.Class.
        if (object instanceof Class) {
            objectClass = (Class) object;
            isStaticAccess = true;
        } else {
            objectClass = object.getClass();
        }
        Field field = null;

        try {
            field = objectClass.getField(fieldName);
        } catch (NoSuchFieldException e) {
            try {
                field = objectClass.getDeclaredField(fieldName);
            } catch (Exception e2) {
                return result;
            }
        }

        if (field == null) return result;
        //判断是否为静态属性
        if (isStaticAccess) {
            // Instance fields cannot be written through a Class object, so they are refused before
            // any conversion.
            if (!Modifier.isStatic(field.getModifiers())) {
                return result;
            }
        }

        Class fieldType = field.getType();

        Object data = null;
        try {
            if (!Modifier.isPublic(field.getModifiers())) {
                field.setAccessible(true);
            }
            // Conversion errors from compareTypes propagate, so a found field with an incompatible
            // value throws instead of returning 0.
            data = compareTypes(L, fieldType, 3);
            field.set(object, data);
            result = 1;
        } catch (Exception e) {
            throw e;
        }
        return result;
    }

    public static int javaSetter(long L, Object object, String methodName) throws Exception {
        return 0;
    }

    /**
     * A primitive class boxes the value on top of the stack (index -1). Any other class is built
     * by a constructor chosen from the stack arguments.
     */
    public static int javaNew(long L, Class clazz) throws Exception {
        if (clazz.isPrimitive()) {
            return toPrimitive(L, clazz, -1);
        } else {
            return getObjInstance(L, clazz);
        }
    }

    /**
     * The interface check comes first. List and Map interfaces themselves therefore become
     * Lua-backed proxies, and only classes implementing them reach createList or createMap. Any
     * other class is taken as the component type of a new array. Each branch reads the Lua value
     * at stack index 2.
     */
    public static int javaCreate(long L, Class<?> interfaceClass) throws Exception {
        if (interfaceClass.isInterface()) {
            return createProxyObject(L, interfaceClass);
        } else if (List.class.isAssignableFrom(interfaceClass)) {
            return createList(L, interfaceClass);
        } else if (Map.class.isAssignableFrom(interfaceClass)) {
            return createMap(L, interfaceClass);
        } else {
            return createArray(L, interfaceClass);
        }
    }

    /**
     * arrayClass is the component type. A negative capacity or invalid type makes newInstance
     * throw, and this rethrows as a plain Exception carrying the original message.
     */
    public static int newArray(long L, Class<?> arrayClass, int capacity) throws Exception {
        try {
            Object obj = Array.newInstance(arrayClass, capacity);
            pushJavaObject(L, obj);
        } catch (Exception e) {
            throw new Exception(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + e.getMessage());
        }
        return 1;
    }

    /**
     * A one-character Lua string becomes a Character; any other string passed as char becomes a
     * char[]. Integral targets use plain casts, so 300 requested as byte becomes 44.
     */
    private static int toPrimitive(long L, Class primitiveClazz, int index) throws Exception {
        Object primitive = null;
        if (primitiveClazz == char.class && isString(L, index)) {
            String v = toString(L, index);
            if (v.length() == 1) {
                primitive = new Character(v.charAt(0));
            } else {
                primitive = v.toCharArray();
            }
        } else if (isNumber(L, index) || primitiveClazz == boolean.class && isBoolean(L, index)) {
            if (primitiveClazz == double.class) {
                primitive = new Double(toNumber(L, index));
            } else if (primitiveClazz == float.class) {
                primitive = new Float(toNumber(L, index));
            } else if (primitiveClazz == long.class) {
                primitive = new Long(toInteger(L, index));
            } else if (primitiveClazz == int.class) {
                primitive = new Integer((int) toInteger(L, index));
            } else if (primitiveClazz == short.class) {
                primitive = new Short((short) toInteger(L, index));
            } else if (primitiveClazz == char.class) {
                primitive = new Character((char) toInteger(L, index));
            } else if (primitiveClazz == byte.class) {
                primitive = new Byte((byte) toInteger(L, index));
            } else if (primitiveClazz == boolean.class) {
                primitive = new Boolean(toBoolean(L, index));
            }
        } else {
            throw new Exception(toString(L, index) + StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
        }
        pushJavaObject(L, primitive);
        return 1;
    }

    /**
     * Stack slot 1 is not an argument: the arguments start at index 2, so getTop(L) == 1 means no
     * arguments. In that case a no-argument instance is tried, then for View subclasses a
     * (Context) constructor with the application context. Both failures are swallowed so the
     * general search below still runs.
     */
    private static int getObjInstance(long L, Class<?> clazz) throws Exception {
        int paramCount = getTop(L);
        if (paramCount == 1) {
            try {
                Object obj = clazz.newInstance();

                pushJavaObject(L, obj);
                return 1;
            } catch (Exception e) {

            }
            if (View.class.isAssignableFrom(clazz)) {
                try {
                    Object obj = clazz.getConstructor(new Class[]{Context.class}).newInstance(getContext());
                    pushJavaObject(L, obj);
                    return 1;
                } catch (Exception e) {

                }
            }
        }
        // Otherwise look for a public constructor whose parameters match the remaining stack values
        paramCount--;
        // For new(cls, 5, "a") the top is 3, paramCount becomes 2, and stack indexes 2 and 3 are
        // converted. With no arguments, paramCount becomes 0 and only zero-argument public
        // constructors can match.
        Object[] params = new Object[paramCount];
        Constructor[] cs = clazz.getConstructors();
        Constructor c = null;
        // The first public constructor in getConstructors order whose every parameter converts
        // wins. That order is not specified, so when several overloads accept the same values the
        // choice is not predictable. params is reused, and a partial fill from a rejected
        // candidate is overwritten by the next one.
        for (int i = 0; i < cs.length; i++) {
            Class[] pc = cs[i].getParameterTypes();
            if (pc.length == paramCount) {
                int j = 0;
                Boolean match = true;
                for (; j < pc.length; j++) {
                    try {
                        params[j] = compareTypes(L, pc[j], j + 2);
                    } catch (Exception mex) {
                        match = false;
                        break;
                    }
                }
                if (match) {
                    c = cs[i];
                    break;
                }
            }
        }
        // No match throws with every public constructor signature listed, one per line.
        if (c == null) {
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < cs.length; i++) {
                builder.append(cs[i].toString());
                builder.append("\n");
            }
            throw new Exception(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + builder.toString());
        }
        Object obj = null;
        try {
            obj = c.newInstance(params);
        } catch (Exception e) {
            throw e;
        }
        if (obj == null) {
            throw new Exception(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
        }
        pushJavaObject(L, obj);
        return 1;
    }

    /**
     * Reads only public fields (getField), unlike setFieldValue. For a Class object, an instance
     * field makes field.get throw, which turns into 0. A null field value is still pushed as nil
     * and reported as found (1).
     */
    public static int checkField(long L, Object obj, String fieldName) {
        Class clazz = null;
        if (obj instanceof Class) {
            clazz = (Class) obj;
        } else {
            clazz = obj.getClass();
        }

        Field field = null;
        Object r;
        try {
            field = clazz.getField(fieldName);
            if (field == null) {
                return 0;
            }
            r = field.get(obj);
        } catch (Exception e) {
            return 0;
        }
        return pushObjectValue(L, r);
    }

    /**
     * Collects methods declared on the class at any access level, then adds public inherited ones
     * not already seen, and makes each accessible. Only non-empty lists are cached. An existing
     * cache entry returns 1 at once. Any reflection exception, such as setAccessible being
     * refused, yields 0.
     */
    public static int checkMethod(long L, Object object, String methodName) {
        try {
            Class objectClass = null;
            if (object instanceof Class) {
                objectClass = (Class) object;
            } else {
                objectClass = object.getClass();
            }
            String methodCacheKey = objectClass.toString() + StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + methodName;
            ArrayList<Method> list = mMethodCache.get(methodCacheKey);
            if (list == null) {
                Method[] ms = objectClass.getDeclaredMethods();
                Map<Method, Integer> mm = new HashMap<Method, Integer>();
                ArrayList<Method> array = new ArrayList<Method>();
                for (int i = 0; i < ms.length; i++) {
                    if (ms[i].getName().equals(methodName)) {
                        ms[i].setAccessible(true);
                        array.add(ms[i]);
                        mm.put(ms[i], 1);
                    }
                }

                ms = objectClass.getMethods();

                for (int i = 0; i < ms.length; i++) {
                    if (ms[i].getName().equals(methodName)) {
                        if (!mm.containsKey(ms[i])) {
                            ms[i].setAccessible(true);
                            array.add(ms[i]);
                        }
                    }
                }
                if (array.size() > 0) {
                    list = array;
                    mMethodCache.put(methodCacheKey, list);
                } else {
                    return 0;
                }
            }
            return 1;
        } catch (Exception e) {
        }
        return 0;
    }

    /**
     * Every stack slot from 1 to the top is an argument, so the receiver is not on the stack.
     * Candidates come only from mMethodCache; when no entry exists for the key, the error listing
     * is empty.
     */
    public static int callMethod(long L, Object object, String method) throws Exception {
        int paramCount = getTop(L);
        Object[] params = new Object[paramCount];

        Class objectClass = null;
        if (object instanceof Class) {
            objectClass = (Class) object;
        } else {
            objectClass = object.getClass();
        }
        //从缓存中取回方法缓存列表
        String methodCacheKey = objectClass.toString() + StringDecoder.decodeXor(new byte[]{68}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + method;
        ArrayList<Method> methodList = mMethodCache.get(methodCacheKey);
        Method m = null;

        if (methodList != null) {
            for (int i = 0; i < methodList.size(); i++) {
                Method nm = methodList.get(i);
                Class[] cc = nm.getParameterTypes();
                // The first cached candidate with the same parameter count whose every argument
                // converts is chosen. The cache holds declared methods before inherited public
                // ones, so a declared overload wins when both fit.
                if (cc.length == paramCount) {
                    boolean success = true;
                    for (int j = 0; j < cc.length; j++) {
                        try {
                            params[j] = compareTypes(L, cc[j], j + 1);
                        } catch (Exception e) {
                            success = false;
                            break;
                        }
                    }
                    //如果类型匹配上则跳出
                    if (success) {
                        m = nm;
                        break;
                    }
                }
            }
        }


        if (m == null) {
            //查找失败则抛出错误异常
            StringBuilder builder = new StringBuilder();
            for (int i = 0; methodList != null && i < methodList.size(); i++) {
                builder.append(methodList.get(i).toString());
                builder.append("\n");
            }
            throw new Exception(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))) + builder.toString());
        }

        Object obj = null;
        try {
            // Non-public methods are made accessible on every call, which keeps invoke working for
            // cached private methods. Static methods ignore the receiver, so they also work with a
            // Class object; instance methods with a Class receiver throw.
            if (!Modifier.isPublic(m.getModifiers())) {
                m.setAccessible(true);
            }
            obj = m.invoke(object, params);
        } catch (Exception e) {
            //执行错误则返回错误
            e.printStackTrace();
            throw e;
        }
        // void methods push nothing and return 0. A non-void method that returns null pushes nil
        // and returns 1.
        if (obj == null && m.getReturnType().equals(Void.TYPE)) {
            return 0;
        }
        return pushObjectValue(L, obj);
    }

    /**
     * Builds the list from the Lua table at stack index 2 and pushes it as a single Java object.
     */
    private static int createList(long L, Class listClazz) throws Exception {
        pushJavaObject(L, createList(L, listClazz, 2));
        return 1;
    }

    /**
     * idx must be an absolute stack index because each step pushes values above it. For i from 1
     * to objLen, the key is pushed, getTable replaces it with the element, the element is
     * converted from the top, and pop restores the stack. The plain List interface is replaced by
     * ArrayList because an interface cannot be instantiated.
     */
    private static Object createList(long L, Class listClazz, int idx) throws Exception {
        int len = objLen(L, idx);
        try {
            if (listClazz.equals(List.class)) {
                listClazz = ArrayList.class;
            }
            List obj = (List) listClazz.newInstance();
            for (int i = 1; i <= len; i++) {
                pushNumber(L, i);
                getTable(L, idx);
                Object r = toJavaObject(L, -1);
                obj.add(r);
                pop(L, 1);
            }
            return obj;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Builds the map from the Lua table at stack index 2 and pushes it as one Java object.
     */
    private static int createMap(long L, Class mapClazz) throws Exception {
        pushJavaObject(L, createMap(L, mapClazz, 2));
        return 1;
    }

    /**
     * Follows the next() protocol: a nil key starts the walk, each step leaves key and value on
     * top, and only the value is popped so the key drives the next step. Keys pass through
     * toJavaObject, so Lua integer keys become Long. The plain Map interface is replaced by
     * HashMap.
     */
    private static Object createMap(long L, Class mapClazz, int idx) throws Exception {
        try {
            if (mapClazz.equals(Map.class)) {
                mapClazz = HashMap.class;
            }
            Map obj = (Map) mapClazz.newInstance();
            pushNil(L);
            while (next(L, idx) != 0) {
                Object key = toJavaObject(L, -2);
                Object value = toJavaObject(L, -1);
                obj.put(key, value);
                pop(L, 1);
            }
            return obj;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * arrayClazz is the element type; the array is built from the Lua table at stack index 2.
     */
    private static int createArray(long L, Class arrayClazz) throws Exception {
        pushJavaObject(L, createArray(L, arrayClazz, 2));
        return 1;
    }

    /**
     * Each primitive component type gets its own loop with an explicit narrowing cast, because
     * Array.set will not narrow a boxed value into a smaller primitive. For example, 200 stored
     * into a byte[] becomes -56.
     */
    private static Object createArray(long L, Class arrayClazz, int idx) throws Exception {
        try {
            int len = objLen(L, idx);
            Object data = Array.newInstance(arrayClazz, len);
            if (arrayClazz == String.class) {

                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);

                    String pv = toString(L, -1);
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            } else if (arrayClazz == double.class) {
                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);
                    double pv = toNumber(L, -1);
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            } else if (arrayClazz == float.class) {
                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);
                    float pv = (float) toNumber(L, -1);
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            } else if (arrayClazz == long.class) {
                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);
                    long pv = toInteger(L, -1);
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            } else if (arrayClazz == int.class) {
                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);
                    int pv = (int) toInteger(L, -1);
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            } else if (arrayClazz == short.class) {
                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);
                    short pv = (short) toInteger(L, -1);
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            } else if (arrayClazz == char.class) {
                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);
                    char pv = (char) toInteger(L, -1);
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            } else if (arrayClazz == byte.class) {
                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);
                    byte pv = (byte) toInteger(L, -1);
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            } else {

                // Other component types go through compareTypes at the absolute top index. A
                // mismatched element throws, nil stores null, and a nested table with an array
                // component type recurses into createArray.
                for (int i = 1; i <= len; i++) {
                    pushNumber(L, i);
                    getTable(L, idx);
                    Object pv = compareTypes(L, arrayClazz, getTop(L));
                    Array.set(data, i - 1, pv);
                    pop(L, 1);
                }
            }

            return data;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Wraps the Lua value at stack index 2 as a proxy implementing the interface and pushes it.
     */
    private static int createProxyObject(long L, Class interfaceClazz) throws Exception {
        pushJavaObject(L, createProxyObject(L, interfaceClazz, 2));
        return 1;
    }

    /**
     * Same as the Class variant, but the interface is named by a string handed to
     * toInterfaceProxy.
     */
    private static int createProxyObject(long L, String interfaceString) throws Exception {
        try {
            Object obj = getLuaObject(L, 2).toInterfaceProxy(interfaceString);
            pushJavaObject(L, obj);
        } catch (Exception e) {
            throw e;
        }
        return 1;
    }

    /**
     * The int idx is boxed into the Number overload of getLuaObject, so the proxy is backed by the
     * LuaValue for that stack slot.
     */
    private static Object createProxyObject(long L, Class interfaceClazz, int idx) throws Exception {
        try {
            Object obj = getLuaObject(L, idx).toProxy(interfaceClazz);
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Works only on Class objects. getClasses covers public member classes, including inherited
     * ones, matched by simple name. The matching class object is pushed.
     */
    public static int checkClass(long L, Object object, String className) {
        Class clazz = null;
        if (object instanceof Class) {
            clazz = (Class) object;
        } else {
            return 0;
        }
        Class[] cls = clazz.getClasses();
        for (int i = 0; i < cls.length; i++) {
            if (cls[i].getSimpleName().equals(className)) {
                Object obj = cls[i];
                pushJavaObject(L, obj);
                return 1;
            }
        }
        return 0;
    }

    /**
     * Converts the Lua value at index into something assignable to type, or throws, so callers can
     * try one overload after another.
     */
    private static Object compareTypes(long L, Class type, int index) throws Exception {
        Object r = null;
        Boolean match = true;
        int luaType = luaType(L, index);
        switch (luaType) {
            // nil matches any type and yields null, even for a primitive parameter.
            case LuaNative.LUA_TNIL:
                break;
            case LuaNative.LUA_TBOOLEAN:
                // A Lua boolean fits boolean or any type that Boolean can be assigned to, such as
                // Object or Boolean itself.
                if (type.isPrimitive()) {
                    if (type != boolean.class) {
                        match = false;
                    }
                } else if (!type.isAssignableFrom(Boolean.class)) {
                    match = false;
                }
                r = LuaNative.toBoolean(L, index);
                break;

            case LuaNative.LUA_TNUMBER:
                Double n = 0d;
                Boolean cmp = false;
                // Lua integers and floats go to separate convertLuaNumber overloads. A null
                // result, for example with a String target, counts as a mismatch. Example: integer
                // 3 to an Integer parameter becomes Integer 3.
                if (isInteger(L, index)) {
                    Long t = toInteger(L, index);
                    r = convertLuaNumber(t, type);
                } else {
                    n = toNumber(L, index);
                    r = convertLuaNumber(n, type);
                }
                if (r != null) {
                    cmp = true;
                }
                if (!cmp) {
                    match = false;
                }
                break;
            case LuaNative.LUA_TSTRING:
                // Only types that accept a String match (String, Object, CharSequence); a Lua
                // string is not converted to char here.
                if (type.isAssignableFrom(String.class)) {
                    r = toString(L, index);
                } else {
                    match = false;
                }
                break;

            case LuaNative.LUA_TTABLE:
                // Arrays are checked first, then Map types, then interfaces. A Map interface
                // parameter therefore gets a real map, while List or any other interface gets a
                // Lua-backed proxy. Tables for concrete non-map classes are rejected.
                if (type.isArray()) {
                    r = createArray(L, type.getComponentType(), index);
                } else if (Map.class.isAssignableFrom(type)) {
                    r = createMap(L, type, index);
                } else if (type.isInterface()) {
                    r = createProxyObject(L, type, index);
                } else {
                    match = false;
                }
                break;
            case LuaNative.LUA_TUSERDATA:
                // Only userdata wrapping a Java object is converted. Other userdata leaves match
                // true and yields null. A primitive target accepts any boxed Number without
                // checking its exact width.
                if (isObject(L, index)) {
                    Object value = getObjectFromUserdata(L, index);
                    boolean cmp2 = false;
                    if (type.isPrimitive() && Number.class.isAssignableFrom(value.getClass())) {
                        cmp2 = true;
                    } else if (type.isAssignableFrom(value.getClass())) {
                        cmp2 = true;
                    }
                    if (cmp2) {
                        r = value;
                    } else {
                        match = false;
                    }
                }
                break;
            // Functions, threads and light userdata end here and throw, so a Lua function cannot
            // be passed where an interface is expected.
            default:
                throw new Exception(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
        }
        if (!match) {
            throw new Exception(StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, ""))));
        }
        return r;
    }

    /**
     * Returns null for char, boolean and non-numeric types. Narrowing truncates toward zero, so
     * 2.9 becomes 2 for int. Double is tested first among boxed types, so Number or Object targets
     * receive a Double.
     */
    public static Number convertLuaNumber(Double n, Class<?> type) {
        if (type.isPrimitive()) {
            if (type == int.class) {
                return n.intValue();
            } else if (type == long.class) {
                return n.longValue();
            } else if (type == float.class) {
                return n.floatValue();
            } else if (type == double.class) {
                return n;
            } else if (type == byte.class) {
                return n.byteValue();
            } else if (type == short.class) {
                return n.shortValue();
            }
        } else if (type.isAssignableFrom(Number.class) || Number.class.isAssignableFrom(type)) {
            if (type.isAssignableFrom(Double.class)) {
                return n;
            } else if (type.isAssignableFrom(Integer.class)) {
                return new Integer(n.intValue());
            } else if (type.isAssignableFrom(Long.class)) {
                return new Long(n.longValue());
            } else if (type.isAssignableFrom(Float.class)) {
                return new Float(n.floatValue());
            } else if (type.isAssignableFrom(Byte.class)) {
                return new Byte(n.byteValue());
            } else if (type.isAssignableFrom(Short.class)) {
                return new Short(n.shortValue());
            }
        }
        return null;
    }


    /**
     * Integer is tested first among boxed types, so an Object or Number target receives an
     * Integer, and large values wrap: 4294967297 becomes 1. Returns null for char, boolean and
     * non-numeric types.
     */
    public static Number convertLuaNumber(Long n, Class<?> type) {
        if (type.isPrimitive()) {
            if (type == int.class) {
                return n.intValue();
            } else if (type == long.class) {
                return n.longValue();
            } else if (type == float.class) {
                return n.floatValue();
            } else if (type == double.class) {
                return n.doubleValue();
            } else if (type == byte.class) {
                return n.byteValue();
            } else if (type == short.class) {
                return n.shortValue();
            }
        } else if (type.isAssignableFrom(Number.class) || Number.class.isAssignableFrom(type)) {
            if (type.isAssignableFrom(Integer.class)) {
                return new Integer(n.intValue());
            } else if (type.isAssignableFrom(Long.class)) {
                return new Long(n.longValue());
            } else if (type.isAssignableFrom(Float.class)) {
                return new Float(n.floatValue());
            } else if (type.isAssignableFrom(Double.class)) {
                return n.doubleValue();
            } else if (type.isAssignableFrom(Byte.class)) {
                return new Byte(n.byteValue());
            } else if (type.isAssignableFrom(Short.class)) {
                return new Short(n.shortValue());
            }
        }
        return null;
    }

    /**
     * Integral boxed types become Lua integers. Any other Number, such as Float or Double, becomes
     * a Lua float through doubleValue. Character is not a Number and is pushed as a Java object,
     * like everything else outside these branches. Exactly one value is always pushed.
     */
    public static int pushObjectValue(long L, Object object) {
        if (object == null) {
            LuaNative.pushNil(L);
        } else {
            if (object instanceof Boolean) {
                pushBoolean(L, (Boolean) object);
            } else if (object instanceof Long) {
                pushInteger(L, (Long) object);
            } else if (object instanceof Integer) {
                pushInteger(L, (Integer) object);
            } else if (object instanceof Short) {
                pushInteger(L, (Short) object);
            } else if (object instanceof Byte) {
                pushInteger(L, (Byte) object);
            } else if (object instanceof Number) {
                pushNumber(L, ((Number) object).doubleValue());
            } else if (object instanceof String) {
                pushString(L, (String) object);
            } else {
                pushJavaObject(L, object);
            }
        }
        return 1;
    }

    /**
     * Converts a stack value without a target type. Booleans and strings map directly, integers
     * become Long and floats Double. Functions, tables and userdata that is not a Java object
     * become LuaValue wrappers built from this idx. Nil and any type not matched yield null.
     */
    public static Object toJavaObject(long L, int idx) throws Exception {
        Object r = null;
        if (isBoolean(L, idx)) {
            r = toBoolean(L, idx);
        } else if (luaType(L, idx) == LUA_TSTRING) {
            r = toString(L, idx);
        } else if (isFunction(L, idx)) {
            r = getLuaObject(L, idx);
        } else if (isTable(L, idx)) {
            r = getLuaObject(L, idx);
        } else if (luaType(L, idx) == LUA_TNUMBER) {
            if (isInteger(L, idx)) {
                r = toInteger(L, idx);
            } else {
                r = toNumber(L, idx);
            }
        } else if (isUserdata(L, idx)) {
            if (isObject(L, idx)) {
                r = getObjectFromUserdata(L, idx);
            } else {
                r = getLuaObject(L, idx);
            }
        } else if (isNil(L, idx)) {

        }
        return r;
    }


    /**
     * Supplies the Context passed to View constructors in getObjInstance.
     */
    public static Context getContext() {
        return AppUtil.getAppContext();
    }


    /**
     * The L parameter is not used. All three maps are emptied for every Lua state, not only the
     * one passed in.
     */
    public static void clear(long L) {
        synchronized (mInvokeList) {
            for (Map.Entry<LuaInvocationHandler, Long> entry : mInvokeList.entrySet()) {
                entry.getKey().release();
            }
            mInvokeList.clear();
        }

        synchronized (mRefList) {
            // Iterates over a copy of the entries, so changes to mRefList made during finalize
            // cannot break the loop. synchronized is reentrant, so the same thread can still enter
            // unRef's lock.
            for (Map.Entry<LuaValue, Integer> entry : new ArrayList<Map.Entry<LuaValue, Integer>>(mRefList.entrySet())) {
                entry.getKey().finalize();
            }
            mRefList.clear();
        }
        // Dropping cached methods makes the next checkMethod repeat the reflection lookup.
        mMethodCache.clear();

    }
}
