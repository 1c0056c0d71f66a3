package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import androidx.annotation.StringRes;

import com.nortero.beauty360.R;

/**
 * 提示工具：静态方法弹出 Toast；实例为加载中的对话框（customprogressdialog）
 */
public class ToastUtil extends Dialog {

    public ToastUtil(Context context) {
        this(context, R.style.CustomProgressDialog);
        setContentView(R.layout.customprogressdialog);
        setCancelable(false);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }

    public ToastUtil(Context context, int theme) {
        super(context, theme);
    }

    public static void show(Context context, CharSequence message) {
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
