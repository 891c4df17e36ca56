/*
 * Tests SdkInitHelper's one-time setup: the device id, app id and channel it reads from Settings
 * and the package manager, and the error it reports when the device id is absent. forgetInit runs
 * before and after every test to reset the static fields. Without that reset, the initialized flag
 * left by one test would make init do nothing in the next.
 */
package app.device.check;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.provider.Settings;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SdkInitHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetInit() {
        SdkInitHelper.initialized = false;
        SdkInitHelper.deviceId = SdkInitHelper.appId = SdkInitHelper.channel = null;
        DebugLogger.enabled = false;
    }

    @Test
    public void initGivesDeviceIdAppIdAndChannel() {
        // Robolectric's Settings and package manager are filled first, so init reads these values.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        SdkInitHelper.init(app);
        assertEquals("a1b2c3d4", SdkInitHelper.getDeviceId());
        assertEquals("com.wk.xdxz", SdkInitHelper.getAppId(app));
        assertEquals("com.android.vending", SdkInitHelper.getChannel(app));
    }

    @Test
    public void initRunsOnceAndTellsTheMissingDeviceId() throws Exception {
        DebugLogger.enabled = true;
        BlockingQueue<Exception> errors = new LinkedBlockingQueue<>();
        // A null application leaves initialized false; errors go to the queue through the
        // callback.
        SdkInitHelper.init(null, errors::add);
        assertFalse(SdkInitHelper.initialized);
        SdkInitHelper.init(app, errors::add);
        // poll waits up to 10 seconds, so the report may come later or from another thread.
        assertEquals("no device id", errors.poll(10, SECONDS).getMessage());
        // DebugLogger's tag and its text for a null message are hidden strings
        assertEquals("", ShadowLog.getLogsForTag("").get(0).msg);
        // Calling initInternal directly with true reports nothing, and leaves the device id and
        // channel as empty strings.
        SdkInitHelper.initInternal(app, true, errors::add);
        assertTrue(errors.isEmpty());
        assertEquals("", SdkInitHelper.getDeviceId());
        assertEquals("", SdkInitHelper.getChannel(app));
    }
}
