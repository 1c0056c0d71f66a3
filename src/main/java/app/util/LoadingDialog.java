/*
 * A progress dialog built on the customprogressdialog layout and centred on screen. Because it is
 * not cancelable, the back key cannot close it, so callers must dismiss it themselves.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;

import com.nortero.beauty360.R;

/**
 * 加载中的对话框（customprogressdialog）
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        setContentView(R.layout.customprogressdialog);
        setCancelable(false);
        getWindow().getAttributes().gravity = Gravity.CENTER;
    }
}
