/*
 * Hides the soft keyboard through the focused view; without a focused view it does nothing.
 */
package app.util;

import android.app.Activity;
import android.view.View;

/**
 * 收起软键盘
 */
public class KeyboardUtil {

    public static void hide(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            DisplayUtils.hideInputMethod(view);
        }
    }
}
