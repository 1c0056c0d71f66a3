/*
 * AlertDialog with a message and a single acknowledge button whose click calls the listener. The
 * listener must be non-null, because it is called without a check.
 */
package com.nortero.beauty360.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 警告框：只有“知道了”一个按钮，点击回调 onConfirm
 */
public class WarnDialog extends AlertDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    public WarnDialog(Context context, final OnConfirmListener listener, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
    }
}
