package com.tencent.smtt.sdk;

import android.content.Context;

/** Stand-in for the TBS SDK's CookieSyncManager, whose AAR is not served: hands on to android.webkit's. */
public class CookieSyncManager {
    private static CookieSyncManager sInstance;
    private final android.webkit.CookieSyncManager manager;

    private CookieSyncManager(android.webkit.CookieSyncManager manager) {
        this.manager = manager;
    }

    public static synchronized CookieSyncManager createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new CookieSyncManager(android.webkit.CookieSyncManager.createInstance(context));
        }
        return sInstance;
    }

    public static synchronized CookieSyncManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("CookieSyncManager.createInstance() needs to be called first");
        }
        return sInstance;
    }

    /**
     * Always syncs the system WebView's cookies, while the TBS SDK's syncs its X5 core's when that
     * core is loaded.
     */
    public void sync() {
        manager.sync();
    }
}
