/*
 * Writes debug-level messages to the Android log under one fixed tag, but only while the shared
 * enabled flag is on.
 */
package app.device.check;

import android.util.Log;

import app.text.StringDecoder;

public final class DebugLogger {

    /** 日志TAG */
    public static final String TAG = StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")));

    /**
     * 是否需要打印日志
     */
    public static boolean enabled = false;

    /** 打印日志 */
    public static void log(Object msg) {
        // Logging is off by default, so nothing is written until a caller sets enabled to true.
        if (!enabled) {
            return;
        }
        if (msg == null) {
            msg = StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, StringDecoder.decodeXor(new byte[]{}, "")));
        }
        Log.d(TAG, msg.toString());
    }
}
