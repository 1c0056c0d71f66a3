/*
 * Thin wrappers over android.util.Log; the one-argument d() logs under the fixed TAG, and the
 * other methods take the caller's tag.
 */
package app.util;

import android.util.Log;

/**
 * 日志
 */
public class Logger {

    public static final String TAG = "beauty360";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
