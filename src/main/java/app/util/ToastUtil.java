/*
 * Shows short toasts from text or a string resource. A null context is ignored silently, so
 * callers whose screen may already be gone need no check.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.StringRes;

/**
 * 提示工具：弹出 Toast
 */
public class ToastUtil {

    public static void show(Context context, CharSequence message) {
        // A null context returns early, before Toast.makeText is reached.
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void show(Context context, @StringRes int resId) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
