/*
 * Sets up the application the tests run in. On creation it loads a native library from the path in
 * the xdxz.engine system property. For the empty service name it serves one object that is both a
 * layout inflater and a window manager. Inflation uses LayoutInflater's own logic with extra
 * package prefixes, and each window call it overrides is passed to the platform window manager
 * taken from the context at construction.
 */
package com.wk.xdxz;

import android.app.Application;
import android.content.Context;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * The host that the tests run the app in. The app asks for its window manager and its layout
 * inflater by hidden names, which are empty here, so this host answers the empty name with one
 * object that is both. It also loads the native engine stand-in that the build made.
 */
public class HostApplication extends Application {
    /**
     * Made lazily on the first request for the empty name, then reused, so every such caller
     * shares one instance.
     */
    private HostServices services;

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs before any activity is created, so native methods can be bound from then on; an
        // unset property gives System.load a null and it throws, and a relative path fails with
        // UnsatisfiedLinkError.
        System.load(System.getProperty("xdxz.engine"));
    }

    @Override
    public Object getSystemService(String name) {
        // Any other name, including the platform's own inflater and window names, takes the normal
        // lookup, so the constructor's lookups below never come back here.
        if (!"".equals(name)) {
            return super.getSystemService(name);
        }
        if (services == null) {
            services = new HostServices(this);
        }
        return services;
    }

    /**
     * Inflation comes from the inherited LayoutInflater, and window work goes to the window
     * manager held in the field.
     */
    static class HostServices extends LayoutInflater implements WindowManager {
        /**
         * Tried in this order, so a short tag name found in more than one package resolves to the
         * earliest one.
         */
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};
        private final WindowManager windowManager;

        HostServices(Context context) {
            // The copy constructor takes over the factories of the context's platform inflater.
            super(LayoutInflater.from(context), context);
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            // The clone is bound to the new context and looks up its own window manager from it.
            return new HostServices(newContext);
        }

        @Override
        protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
            // For a tag such as TextView, android.widget.TextView is found on the first try;
            // WebView fails there, throws ClassNotFoundException, and is found under
            // android.webkit.
            for (String prefix : PREFIXES) {
                try {
                    return createView(name, prefix, attrs);
                } catch (ClassNotFoundException e) {
                    // try the next package
                }
            }
            // Reached only when no prefix matched; the base class then tries android.view. and
            // throws ClassNotFoundException if that fails too.
            return super.onCreateView(name, attrs);
        }

        @Override
        public void addView(View view, ViewGroup.LayoutParams params) {
            windowManager.addView(view, params);
        }

        @Override
        public void updateViewLayout(View view, ViewGroup.LayoutParams params) {
            windowManager.updateViewLayout(view, params);
        }

        @Override
        public void removeView(View view) {
            windowManager.removeView(view);
        }

        @Override
        public void removeViewImmediate(View view) {
            windowManager.removeViewImmediate(view);
        }

        @Override
        public Display getDefaultDisplay() {
            return windowManager.getDefaultDisplay();
        }

        @Override
        public void requestAppKeyboardShortcuts(KeyboardShortcutsReceiver receiver, int deviceId) {
            windowManager.requestAppKeyboardShortcuts(receiver, deviceId);
        }

        @Override
        public Region getCurrentImeTouchRegion() {
            return windowManager.getCurrentImeTouchRegion();
        }
    }
}
