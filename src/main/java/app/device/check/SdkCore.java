package app.device.check;

import android.app.Application;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * The SDK's core: the device id is the system's ANDROID_ID, the app id the package name and the
 * channel the package that installed the app (the store); each is null where the system has none.
 */
public final class SdkCore {
    private static volatile Application sApplication;

    /** Keeps the application and checks that the device can be identified, on this thread if isBlock. */
    public static void init(Application application, boolean isBlock, final ErrorCallback callback) {
        sApplication = application;
        Runnable check = new Runnable() {
            @Override
            public void run() {
                String deviceId = getDeviceId();
                DebugLogger.log(deviceId);
                if (TextUtils.isEmpty(deviceId) && callback != null) {
                    callback.onError(new IllegalStateException("no device id"));
                }
            }
        };
        if (isBlock) {
            check.run();
        } else {
            new Thread(check).start();
        }
    }

    public static String getDeviceId() {
        Application application = sApplication;
        return application == null ? null
                : Settings.Secure.getString(application.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static String getChannel(Context context) {
        return context.getPackageManager().getInstallerPackageName(context.getPackageName());
    }
}
