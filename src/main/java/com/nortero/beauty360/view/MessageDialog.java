/*
 * AlertDialog with a message and one positive button. The listener runs on click; a null listener
 * leaves the button only closing the dialog.
 */
package com.nortero.beauty360.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 只有一个“确定”按钮的提示框
 */
public class MessageDialog extends AlertDialog {

    public MessageDialog(Context context, String message, DialogInterface.OnClickListener listener) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", listener);
    }
}
