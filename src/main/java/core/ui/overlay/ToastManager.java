/*
 * Keeps at most one overlay text window for the process. show first calls hide, builds a TextView,
 * adds it to the window manager with its top left at x, y, and optionally posts a delayed hide on
 * a main-thread handler. hide cancels any pending post and removes the view, so an old timer can
 * never remove a newer toast. The singleton holds the application context.
 */
package core.ui.overlay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.TextView;

/** One toast at a time, shown as an overlay at a given place for a given time. */
public class ToastManager {
    private static ToastManager sInstance;
    private final Context context;
    private final WindowManager windowManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One shared Runnable object, so removeCallbacks in hide cancels whichever delayed hide is
     * still pending.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private TextView toastView;

    private ToastManager(Context context) {
        // Keeping the application context stops the singleton from holding on to an Activity
        // passed in.
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * synchronized keeps two first callers from building two instances; the context passed on
     * later calls is ignored.
     */
    public static synchronized ToastManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new ToastManager(context);
        }
        return sInstance;
    }

    /** Shows text with its top left corner at x, y; hides it after ms milliseconds unless ms <= 0. */
    public void show(String text, int x, int y, int ms) {
        // Cancels the previous timer and removes the previous view before the new one is added.
        hide();
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xCC000000);
        view.setPadding(16, 8, 16, 8);
        // Uses TYPE_APPLICATION_OVERLAY on API 26 and up and TYPE_PHONE below; not focusable and
        // not touchable, so touches pass through to what lies under it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.x = x;
        params.y = y;
        windowManager.addView(view, params);
        toastView = view;
        // With ms of 0 or less the toast stays until hide or the next show.
        if (ms > 0) {
            handler.postDelayed(hideRunnable, ms);
        }
    }

    public void hide() {
        handler.removeCallbacks(hideRunnable);
        if (toastView != null) {
            windowManager.removeView(toastView);
            toastView = null;
        }
    }
}
