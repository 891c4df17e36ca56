/*
 * Caches the channel, app id and device id fetched from SdkCore in static volatile fields, and
 * guards one-time SDK initialization. Each getter uses double-checked locking on the class, so
 * concurrent first callers do not all enter the fetch together. After the first fetch, a null
 * result becomes an empty string. Init calls funnel into initInternal, which calls SdkCore.init
 * under the same class lock and then sets initialized.
 */
package app.device.check;

import android.app.Application;
import android.content.Context;

/**
 * SDK 初始化辅助类
 */
public final class SdkInitHelper {
    public static volatile boolean initialized = false;
    public static volatile String channel;
    public static volatile String appId;
    public static volatile String deviceId;

    public static void init(Application application) {
        // Delegates with a null ErrorCallback, so SdkCore.init receives no callback.
        init(application, null);
    }

    @Deprecated
    public static String getDeviceId() {
        if (null == deviceId) {
            synchronized (SdkInitHelper.class) {
                if (null == deviceId) {
                    deviceId = SdkCore.getDeviceId();
                }
            }
        }
        // A null result from SdkCore is stored as an empty string, so later calls find a non-null
        // value and skip both the lock and the fetch.
        if (null == deviceId) {
            deviceId = "";
        }
        return deviceId;
    }

    /**
     *  获取 AppId
     *
     * @param context Context
     * @return String，空字符串表示获取失败
     */
    public static String getAppId(Context context) {
        if (null == appId) {
            synchronized (SdkInitHelper.class) {
                if (null == appId) {
                    appId = SdkCore.getAppId(context);
                }
            }
        }
        if (null == appId) {
            appId = "";
        }
        return appId;
    }

    /**
     * 获取 channel
     *
     * @return String channel, 可能为空
     */
    public static String getChannel(Context context) {
        if (null == channel) {
            synchronized (SdkInitHelper.class) {
                if (null == channel) {
                    channel = SdkCore.getChannel(context);
                }
            }
        }
        if (null == channel) {
            channel = "";
        }
        return channel;
    }

    /**
     * SDK 初始化
     *
     * @param application Application
     * @param callback ErrorCallback
     */
    public static void init(Application application, ErrorCallback callback) {
        // Passes isBlock as false; what that changes is up to SdkCore.init.
        initInternal(application, false, callback);
    }

    public static void initInternal(Application application, boolean isBlock, ErrorCallback callback) {
        // This check runs without the lock; because the field is volatile, a completed init is
        // visible to other threads.
        if (initialized) {
            return;
        }
        if (null == application) {
            return;
        }
        synchronized (SdkInitHelper.class) {
            if (!initialized) {
                SdkCore.init(application, isBlock, callback);
                // The flag is set only after SdkCore.init returns, so if it throws, the next call
                // tries again.
                initialized = true;
            }
        }
    }
}
