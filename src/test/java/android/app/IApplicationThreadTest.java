/*
 * Tests the app's own IApplicationThread stub. asInterface must give null for null, the same
 * object for a local stub, and a Stub$Proxy around a plain Binder. setDefaultImpl must refuse
 * null, accept one default, and throw on a second. Before each test, loadOurs builds a fresh
 * loader through oursFirst and loads Stub from it. call then reaches Stub's static methods by
 * reflection, because the name compiled into this test resolves to the framework's class.
 */
package android.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * In the Robolectric sandbox android.app.IApplicationThread is the framework's class, so this test
 * defines ours (and LocalStub, built on it) from the build output in a loader that asks its parent,
 * the sandbox loader, for everything else: Binder and Parcel stay the sandbox's own.
 */
@RunWith(RobolectricTestRunner.class)
public class IApplicationThreadTest {
    private static final String OURS = "android.app.IApplicationThread";
    private static final String LOCAL_STUB = IApplicationThreadTest.class.getName() + "$LocalStub";
    private Class<?> stub;

    public static class LocalStub extends IApplicationThread.Stub {
    }

    private static ClassLoader oursFirst() {
        ClassLoader sandbox = IApplicationThreadTest.class.getClassLoader();
        // A class that sits in the app's compiled output. Its resource URL minus its own relative
        // path gives the root folder of that output.
        String marker = "app/text/StringDecoder.class";
        String main = sandbox.getResource(marker).toString();
        String classes = main.substring(0, main.length() - marker.length());
        return new ClassLoader(sandbox) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                // Only the interface, the classes nested in it and LocalStub are defined by this
                // loader. Every other name goes to the sandbox loader.
                boolean ours = name.equals(OURS) || name.startsWith(OURS + "$");
                if (!ours && !name.equals(LOCAL_STUB)) {
                    return super.loadClass(name, resolve);
                }
                // Taking the per-name lock and checking findLoadedClass first keeps a class from
                // being defined twice; defineClass would reject a repeat with a LinkageError.
                synchronized (getClassLoadingLock(name)) {
                    Class<?> loaded = findLoadedClass(name);
                    if (loaded != null) {
                        return loaded;
                    }
                    String file = name.replace('.', '/') + ".class";
                    // The interface's bytes come from the output root. LocalStub's bytes come from
                    // the sandbox's resources, and defining LocalStub here makes its superclass
                    // Stub resolve to the app's own.
                    try (InputStream in = ours ? new URL(classes + file).openStream()
                            : getParent().getResourceAsStream(file)) {
                        byte[] bytes = in.readAllBytes();
                        return defineClass(name, bytes, 0, bytes.length);
                    } catch (IOException e) {
                        throw new ClassNotFoundException(name, e);
                    }
                }
            }
        };
    }

    /**
     * Invokes a public static one-argument method of the loaded Stub. It rethrows what the method
     * itself threw, so tests can catch IllegalStateException directly.
     */
    private Object call(String method, Class<?> type, Object arg) throws Throwable {
        try {
            Method m = stub.getMethod(method, type);
            return m.invoke(null, arg);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    @Before
    public void loadOurs() throws Exception {
        // A new loader each time means Stub's static state, such as the default impl, starts empty
        // in every test.
        stub = oursFirst().loadClass(OURS + "$Stub");
        // Proves the loader gave a different Stub from the one this test compiled against, while
        // Binder is still the sandbox's class.
        assertNotSame(IApplicationThread.Stub.class, stub);
        assertSame(Binder.class, stub.getSuperclass());
    }

    @Test
    public void asInterfaceKeepsLocalStubsAndWrapsRemoteBinders() throws Throwable {
        // LocalStub comes from the same loader, so it extends the app's Stub and asInterface
        // treats it as local.
        Binder local = (Binder) stub.getClassLoader().loadClass(LOCAL_STUB).getConstructor().newInstance();
        assertNull(call("asInterface", IBinder.class, null));
        assertSame(local, call("asInterface", IBinder.class, local));
        // A bare Binder has no local interface, so it is wrapped in a Proxy whose asBinder returns
        // that same Binder.
        Binder remote = new Binder();
        Object proxy = call("asInterface", IBinder.class, remote);
        assertEquals(OURS + "$Stub$Proxy", proxy.getClass().getName());
        assertSame(remote, proxy.getClass().getMethod("asBinder").invoke(proxy));

        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // transact returns true for INTERFACE_TRANSACTION, and the reply carries the descriptor
        // string.
        assertTrue(local.transact(IBinder.INTERFACE_TRANSACTION, data, reply, 0));
        assertEquals("", reply.readString()); // the descriptor is a hidden string
        // Returns both parcels to the pool.
        data.recycle();
        reply.recycle();
    }

    @Test
    public void defaultImplIsSetOnlyOnce() throws Throwable {
        // The parameter type passed to getMethod must be the app's interface class from this
        // loader, not the framework's.
        Class<?> face = stub.getClassLoader().loadClass(OURS);
        Object first = stub.getClassLoader().loadClass(OURS + "$Default").getConstructor().newInstance();
        Object second = stub.getClassLoader().loadClass(OURS + "$Default").getConstructor().newInstance();
        // null is refused with false, and the first real default is taken with true.
        assertFalse((Boolean) call("setDefaultImpl", face, null));
        assertTrue((Boolean) call("setDefaultImpl", face, first));
        assertSame(first, stub.getMethod("getDefaultImpl").invoke(null));
        try {
            call("setDefaultImpl", face, second);
            throw new AssertionError("a second default impl was taken");
        } catch (IllegalStateException expected) {
            // The failed second call leaves the first default in place.
            assertSame(first, stub.getMethod("getDefaultImpl").invoke(null));
        }
    }
}
