package app.util;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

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

    public static void hideKeyboard(Activity activity) {
        hide(activity);
    }

    public static void hideSoftInput(EditText editText) {
        DisplayUtils.hideInputMethod(editText);
    }
}
