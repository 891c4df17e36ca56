/*
 * Stand-in for the app's native script engine, which is not in this repo.
 * A small JNI library over Lua 5.4: one lua_State for the process (engine.ScriptEngine.run), the
 * natives of com.nx.assist.lua.LuaNative that the Java code calls, a Java-object userdata whose
 * metamethods call back into LuaNative, AccessBridge.postEvent and WebSocketcli's event natives.
 * One recursive lock guards the state; the Lua sleep(ms) gives it up while it sleeps.
 */
#include <jni.h>
#include <lua.h>
#include <lauxlib.h>
#include <lualib.h>
#include <pthread.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <string.h>
#include <time.h>

#define OBJ_MT "xdxz.JavaObject"
#define LS(l) ((lua_State *)(intptr_t)(l))
#define JL(L) ((jlong)(intptr_t)(L))

static pthread_mutex_t lock;
static __thread int depth;          /* how often this thread holds the lock */
static __thread JNIEnv *tenv;       /* this thread's JNIEnv, set on every JNI entry */
static lua_State *gL;
static jclass cNative, cClass, cString, cITE, cRuntime, cThrowable;
static jobject loader, utf8;
static jmethodID mForName, mToString, mGetCause, mStrNew, mGetBytes;
static jmethodID mIndex, mNewIndex, mGetArr, mSetArr, mCall, mNew, mCreate, mNewArray, mObjStr;

static void enter(JNIEnv *env) { tenv = env; pthread_mutex_lock(&lock); depth++; }
static void leave(void) { depth--; pthread_mutex_unlock(&lock); }

/* Strings cross as real UTF-8 (not JNI's modified UTF-8). */
static jstring jstr(JNIEnv *env, const char *s, size_t n) {
    jbyteArray b = (*env)->NewByteArray(env, (jsize)n);
    (*env)->SetByteArrayRegion(env, b, 0, (jsize)n, (const jbyte *)s);
    jstring r = (*env)->NewObject(env, cString, mStrNew, b, utf8);
    (*env)->DeleteLocalRef(env, b);
    return r;
}

static void pushjstr(lua_State *L, JNIEnv *env, jstring s) {
    if (!s) { lua_pushnil(L); return; }
    jbyteArray b = (*env)->CallObjectMethod(env, s, mGetBytes, utf8);
    jbyte *p = (*env)->GetByteArrayElements(env, b, NULL);
    lua_pushlstring(L, (const char *)p, (size_t)(*env)->GetArrayLength(env, b));
    (*env)->ReleaseByteArrayElements(env, b, p, JNI_ABORT);
    (*env)->DeleteLocalRef(env, b);
}

static jstring topstr(JNIEnv *env, lua_State *L) {   /* the error value on top as a Java string */
    size_t n;
    const char *s = lua_tolstring(L, -1, &n);
    if (!s) s = lua_pushfstring(L, "(error object is a %s value)", luaL_typename(L, -1)), n = strlen(s);
    return jstr(env, s, n);
}

/* ---- Java-object userdata ---- */

static jobject toobj(lua_State *L, int i) {
    jobject *p = luaL_testudata(L, i, OBJ_MT);
    return p ? *p : NULL;
}

static void pushobj(lua_State *L, JNIEnv *env, jobject o) {
    if (!o) { lua_pushnil(L); return; }
    jobject *p = lua_newuserdatauv(L, sizeof(jobject), 0);
    *p = (*env)->NewGlobalRef(env, o);
    luaL_setmetatable(L, OBJ_MT);
}

/* Turns the pending Java exception into a Lua error with its text. */
static int jerror(lua_State *L, JNIEnv *env) {
    jthrowable t = (*env)->ExceptionOccurred(env), cause = NULL;
    (*env)->ExceptionClear(env);
    if ((*env)->IsInstanceOf(env, t, cITE)) cause = (*env)->CallObjectMethod(env, t, mGetCause);
    jstring s = (*env)->CallObjectMethod(env, cause ? cause : t, mToString);
    luaL_where(L, 1);
    pushjstr(L, env, s);
    lua_concat(L, 2);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, cause);
    (*env)->DeleteLocalRef(env, t);
    return lua_error(L);
}

/* Calls a static int method of LuaNative; a Java exception becomes a Lua error. */
static int jcall(lua_State *L, jmethodID m, ...) {
    JNIEnv *env = tenv;
    va_list ap;
    va_start(ap, m);
    jint n = (*env)->CallStaticIntMethodV(env, cNative, m, ap);
    va_end(ap);
    if ((*env)->ExceptionCheck(env)) return jerror(L, env);
    return n;
}

static jobject checkclass(lua_State *L, int i) {
    jobject o = toobj(L, i);
    if (!o || !(*tenv)->IsInstanceOf(tenv, o, cClass)) luaL_argerror(L, i, "Java class expected");
    return o;
}

static int m_method(lua_State *L) {       /* upvalues: the object, the method name */
    jobject o = toobj(L, lua_upvalueindex(1));
    jobject self = lua_gettop(L) > 0 ? toobj(L, 1) : NULL;
    if (self && (*tenv)->IsSameObject(tenv, self, o)) lua_remove(L, 1);
    size_t n;
    const char *s = lua_tolstring(L, lua_upvalueindex(2), &n);
    jstring k = jstr(tenv, s, n);
    int r = jcall(L, mCall, JL(L), o, k);
    (*tenv)->DeleteLocalRef(tenv, k);
    return r;
}

static int m_index(lua_State *L) {
    jobject o = toobj(L, 1);
    if (lua_type(L, 2) == LUA_TNUMBER) return jcall(L, mGetArr, JL(L), o, (jint)lua_tonumber(L, 2));
    if (lua_type(L, 2) != LUA_TSTRING) return 0;
    size_t n;
    const char *s = lua_tolstring(L, 2, &n);
    jstring k = jstr(tenv, s, n);
    int r = jcall(L, mIndex, JL(L), o, k);
    (*tenv)->DeleteLocalRef(tenv, k);
    if (r == 2) {
        lua_pushvalue(L, 1);
        lua_pushvalue(L, 2);
        lua_pushcclosure(L, m_method, 2);
    } else if (r == 0) {
        lua_pushnil(L);
    }
    return 1;
}

static int m_newindex(lua_State *L) {
    jobject o = toobj(L, 1);
    if (lua_type(L, 2) == LUA_TNUMBER) {
        jcall(L, mSetArr, JL(L), o, (jint)lua_tonumber(L, 2));
        return 0;
    }
    size_t n;
    const char *s = luaL_checklstring(L, 2, &n);
    jstring k = jstr(tenv, s, n);
    int r = jcall(L, mNewIndex, JL(L), o, k);
    (*tenv)->DeleteLocalRef(tenv, k);
    if (r == 0) return luaL_error(L, "no field '%s' to set", s);
    return 0;
}

static int m_call(lua_State *L) { return jcall(L, mNew, JL(L), checkclass(L, 1)); }
static int m_tostring(lua_State *L) { return jcall(L, mObjStr, JL(L), toobj(L, 1)); }

static int m_gc(lua_State *L) {
    jobject *p = lua_touserdata(L, 1);
    if (*p) (*tenv)->DeleteGlobalRef(tenv, *p);
    *p = NULL;
    return 0;
}

/* ---- globals ---- */

static int l_import(lua_State *L) {
    size_t n;
    const char *s = luaL_checklstring(L, 1, &n);
    JNIEnv *env = tenv;
    jstring k = jstr(env, s, n);
    jobject c = (*env)->CallStaticObjectMethod(env, cClass, mForName, k, JNI_TRUE, loader);
    (*env)->DeleteLocalRef(env, k);
    if ((*env)->ExceptionCheck(env)) return jerror(L, env);
    pushobj(L, env, c);
    (*env)->DeleteLocalRef(env, c);
    return 1;
}

static int l_create(lua_State *L) {
    jobject c = checkclass(L, 1);
    luaL_checktype(L, 2, LUA_TTABLE);
    lua_settop(L, 2);
    return jcall(L, mCreate, JL(L), c);
}

static int l_newArray(lua_State *L) {
    jobject c = checkclass(L, 1);
    return jcall(L, mNewArray, JL(L), c, (jint)luaL_checkinteger(L, 2));
}

static int l_sleep(lua_State *L) {
    lua_Number ms = luaL_checknumber(L, 1);
    struct timespec ts = {(time_t)(ms / 1000), (long)((ms - (time_t)(ms / 1000) * 1000.0) * 1e6)};
    int d = depth;
    JNIEnv *env = tenv;
    while (depth > 0) leave();
    if (ms > 0) nanosleep(&ts, NULL);
    while (depth < d) enter(env);
    return 0;
}

static void newstate(void) {
    static const luaL_Reg meta[] = {{"__index", m_index}, {"__newindex", m_newindex}, {"__call", m_call},
                                    {"__tostring", m_tostring}, {"__gc", m_gc}, {NULL, NULL}};
    gL = luaL_newstate();
    luaL_openlibs(gL);
    luaL_newmetatable(gL, OBJ_MT);
    luaL_setfuncs(gL, meta, 0);
    lua_pop(gL, 1);
    lua_register(gL, "import", l_import);
    lua_register(gL, "create", l_create);
    lua_register(gL, "newArray", l_newArray);
    lua_register(gL, "sleep", l_sleep);
}

/* ---- engine.ScriptEngine ---- */

JNIEXPORT jstring JNICALL Java_engine_ScriptEngine_run(JNIEnv *env, jclass c, jstring script) {
    enter(env);
    if (!gL) newstate();
    lua_State *L = gL;
    int top = lua_gettop(L);
    size_t n;
    jstring r = NULL;
    lua_checkstack(L, 4);
    pushjstr(L, env, script);
    const char *s = lua_tolstring(L, -1, &n);
    if (luaL_loadbuffer(L, s ? s : "", s ? n : 0, "=script") != LUA_OK || lua_pcall(L, 0, 0, 0) != LUA_OK)
        r = topstr(env, L);
    lua_settop(L, top);
    leave();
    return r;
}

/* Pushes the global function name and returns the old top, holding the lock; -1 if there is none. */
static int getfn(JNIEnv *env, const char *name) {
    enter(env);
    if (gL) {
        int top = lua_gettop(gL);
        lua_checkstack(gL, 8);
        if (lua_getglobal(gL, name) == LUA_TFUNCTION) return top;
        lua_settop(gL, top);
    }
    leave();
    return -1;
}

static int callfn(int nargs) {   /* calls the function below nargs arguments; prints an error */
    int ok = lua_pcall(gL, nargs, 1, 0) == LUA_OK;
    if (!ok) fprintf(stderr, "xdxz engine: %s\n", lua_tostring(gL, -1) ? lua_tostring(gL, -1) : "error");
    return ok;
}

JNIEXPORT jstring JNICALL Java_accessibility_remote_AccessBridge_postEvent(JNIEnv *env, jobject thiz, jint type,
                                                                          jint windowId, jint event, jstring json) {
    int top = getfn(env, "onEvent");
    jstring r = NULL;
    if (top < 0) return NULL;
    lua_pushinteger(gL, type);
    lua_pushinteger(gL, windowId);
    lua_pushinteger(gL, event);
    pushjstr(gL, env, json);
    if (callfn(4)) {
        if (lua_isboolean(gL, -1)) lua_pushstring(gL, lua_toboolean(gL, -1) ? "true" : "false");
        if (lua_isstring(gL, -1)) r = topstr(env, gL);
    }
    lua_settop(gL, top);
    leave();
    return r;
}

static jint wsevent(JNIEnv *env, jlong handler, const char *what, int withText, jstring text) {
    int top = getfn(env, "onWebSocket");
    if (top < 0) return 0;
    lua_pushinteger(gL, handler);
    lua_pushstring(gL, what);
    if (withText) pushjstr(gL, env, text);
    callfn(2 + withText);
    lua_settop(gL, top);
    leave();
    return 0;
}

JNIEXPORT jint JNICALL Java_com_nx_assist_WebSocketcli_nativeOpen(JNIEnv *env, jobject t, jlong h) {
    return wsevent(env, h, "open", 0, NULL);
}
JNIEXPORT jint JNICALL Java_com_nx_assist_WebSocketcli_nativeMessage(JNIEnv *env, jobject t, jlong h, jstring s) {
    return wsevent(env, h, "message", 1, s);
}
JNIEXPORT jint JNICALL Java_com_nx_assist_WebSocketcli_nativeClose(JNIEnv *env, jobject t, jlong h) {
    return wsevent(env, h, "close", 0, NULL);
}
JNIEXPORT jint JNICALL Java_com_nx_assist_WebSocketcli_nativeError(JNIEnv *env, jobject t, jlong h) {
    return wsevent(env, h, "error", 0, NULL);
}

/* ---- com.nx.assist.lua.LuaNative ---- */

#define NAT(ret, name, ...) \
    JNIEXPORT ret JNICALL Java_com_nx_assist_lua_LuaNative_##name(JNIEnv *env, jclass c, jlong l, ##__VA_ARGS__)
#define RET(type, expr) { type r; enter(env); r = (expr); leave(); return r; }
#define DO(stmt) { enter(env); stmt; leave(); }
#define PUSH(stmt) { enter(env); lua_checkstack(LS(l), 2); stmt; leave(); return 1; }

NAT(jboolean, isFunction, jint i) RET(jboolean, lua_isfunction(LS(l), i))
NAT(jboolean, isTable, jint i) RET(jboolean, lua_istable(LS(l), i))
NAT(jboolean, isUserdata, jint i) RET(jboolean, lua_isuserdata(LS(l), i))
NAT(jboolean, isString, jint i) RET(jboolean, lua_isstring(LS(l), i))
NAT(jboolean, isNil, jint i) RET(jboolean, lua_isnil(LS(l), i))
NAT(jboolean, isBoolean, jint i) RET(jboolean, lua_isboolean(LS(l), i))
NAT(jboolean, toBoolean, jint i) RET(jboolean, lua_toboolean(LS(l), i))
NAT(jboolean, isNumber, jint i) RET(jboolean, lua_isnumber(LS(l), i))
NAT(jboolean, isInteger, jint i) RET(jboolean, lua_isinteger(LS(l), i))
NAT(jboolean, isObject, jint i) RET(jboolean, toobj(LS(l), i) != NULL)
NAT(jint, luaType, jint i) RET(jint, lua_type(LS(l), i))
NAT(jint, getTop) RET(jint, lua_gettop(LS(l)))
NAT(jint, objLen, jint i) RET(jint, (jint)lua_rawlen(LS(l), i))
NAT(jint, next, jint i) RET(jint, lua_next(LS(l), i))
NAT(jint, rawGetI, jint i, jlong n) RET(jint, (lua_checkstack(LS(l), 2), lua_rawgeti(LS(l), i, n)))
NAT(jint, pcall, jint nargs, jint nres, jint errf) RET(jint, lua_pcall(LS(l), nargs, nres, errf))
NAT(jint, Lref, jint i) RET(jint, luaL_ref(LS(l), i))
NAT(jlong, newthread) RET(jlong, (lua_checkstack(LS(l), 2), JL(lua_newthread(LS(l)))))
NAT(jdouble, toNumber, jint i) RET(jdouble, lua_tonumber(LS(l), i))
NAT(void, LunRef, jint i, jint ref) DO(luaL_unref(LS(l), i, ref))
NAT(void, pop, jint n) DO(lua_pop(LS(l), n))
NAT(void, remove, jint i) DO(lua_remove(LS(l), i))
NAT(void, pushValue, jint i) DO(lua_checkstack(LS(l), 2); lua_pushvalue(LS(l), i))
NAT(void, pushNil) DO(lua_checkstack(LS(l), 2); lua_pushnil(LS(l)))
NAT(jint, pushBoolean, jboolean b) PUSH(lua_pushboolean(LS(l), b))
NAT(jint, pushInteger, jlong v) PUSH(lua_pushinteger(LS(l), v))
NAT(jint, pushNumber, jdouble v) PUSH(lua_pushnumber(LS(l), v))
NAT(jint, pushString, jstring s) PUSH(pushjstr(LS(l), env, s))
NAT(jint, pushJavaObject, jobject o) PUSH(pushobj(LS(l), env, o))

NAT(jlong, toInteger, jint i) {   /* a float is cut to an integer rather than giving 0 */
    int ok;
    enter(env);
    lua_Integer v = lua_tointegerx(LS(l), i, &ok);
    jlong r = ok ? v : (jlong)lua_tonumber(LS(l), i);
    leave();
    return r;
}

NAT(jstring, toString, jint i) {   /* strings and numbers; null for other values */
    lua_State *L = LS(l);
    jstring r = NULL;
    enter(env);
    if (lua_type(L, i) == LUA_TSTRING || lua_type(L, i) == LUA_TNUMBER) {
        lua_checkstack(L, 2);
        lua_pushvalue(L, i);
        r = topstr(env, L);
        lua_pop(L, 1);
    }
    leave();
    return r;
}

NAT(jobject, getObjectFromUserdata, jint i) {
    enter(env);
    jobject o = toobj(LS(l), i);
    leave();
    return o ? (*env)->NewLocalRef(env, o) : NULL;
}

static int p_gettable(lua_State *L) {
    lua_gettable(L, 1);
    return 1;
}

/* lua_gettable, protected: __index may call Java and fail; the error comes back as a Java exception. */
NAT(jint, getTable, jint i) {
    lua_State *L = LS(l);
    enter(env);
    i = lua_absindex(L, i);
    lua_checkstack(L, 3);
    lua_pushcfunction(L, p_gettable);
    lua_pushvalue(L, i);
    lua_rotate(L, -3, 2);
    if (lua_pcall(L, 2, 1, 0) != LUA_OK) {
        (*env)->ThrowNew(env, cRuntime, lua_tostring(L, -1) ? lua_tostring(L, -1) : "error");
        lua_pop(L, 1);
        lua_pushnil(L);
    }
    jint t = lua_type(L, -1);
    leave();
    return t;
}

static jclass global(JNIEnv *env, const char *name) {
    jclass c = (*env)->FindClass(env, name);
    return c ? (*env)->NewGlobalRef(env, c) : NULL;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
    JNIEnv *env;
    pthread_mutexattr_t a;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
    pthread_mutexattr_init(&a);
    pthread_mutexattr_settype(&a, PTHREAD_MUTEX_RECURSIVE);
    pthread_mutex_init(&lock, &a);
    cNative = global(env, "com/nx/assist/lua/LuaNative");
    if (!cNative) return JNI_ERR;
    cClass = global(env, "java/lang/Class");
    cString = global(env, "java/lang/String");
    cITE = global(env, "java/lang/reflect/InvocationTargetException");
    cRuntime = global(env, "java/lang/RuntimeException");
    loader = (*env)->NewGlobalRef(env, (*env)->CallObjectMethod(env, cNative,
            (*env)->GetMethodID(env, cClass, "getClassLoader", "()Ljava/lang/ClassLoader;")));
    utf8 = (*env)->NewGlobalRef(env, (*env)->NewStringUTF(env, "UTF-8"));
    mForName = (*env)->GetStaticMethodID(env, cClass, "forName",
            "(Ljava/lang/String;ZLjava/lang/ClassLoader;)Ljava/lang/Class;");
    cThrowable = global(env, "java/lang/Throwable");
    mToString = (*env)->GetMethodID(env, cThrowable, "toString", "()Ljava/lang/String;");
    mGetCause = (*env)->GetMethodID(env, cThrowable, "getCause", "()Ljava/lang/Throwable;");
    mStrNew = (*env)->GetMethodID(env, cString, "<init>", "([BLjava/lang/String;)V");
    mGetBytes = (*env)->GetMethodID(env, cString, "getBytes", "(Ljava/lang/String;)[B");
#define SM(name, sig) (*env)->GetStaticMethodID(env, cNative, name, "(J" sig ")I")
    mIndex = SM("objectIndex", "Ljava/lang/Object;Ljava/lang/String;");
    mNewIndex = SM("objectNewIndex", "Ljava/lang/Object;Ljava/lang/String;");
    mCall = SM("callMethod", "Ljava/lang/Object;Ljava/lang/String;");
    mGetArr = SM("getArrayValue", "Ljava/lang/Object;I");
    mSetArr = SM("setArrayValue", "Ljava/lang/Object;I");
    mNew = SM("javaNew", "Ljava/lang/Class;");
    mCreate = SM("javaCreate", "Ljava/lang/Class;");
    mNewArray = SM("newArray", "Ljava/lang/Class;I");
    mObjStr = SM("getObjectString", "Ljava/lang/Object;");
    return JNI_VERSION_1_6;
}
