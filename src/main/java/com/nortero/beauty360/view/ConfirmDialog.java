/*
 * AlertDialog with confirm and cancel buttons. Only confirm reaches the listener, and either
 * button closes the dialog, as AlertDialog buttons do.
 */
package com.nortero.beauty360.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 确认框：点“确定”回调 onConfirm，点“取消”关闭
 */
public class ConfirmDialog extends AlertDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    // 购物车结算金额不足50元时的提示
    public ConfirmDialog(Context context, OnConfirmListener listener) {
        this(context, listener, "订单金额不足50元，确定要结算吗？");
    }

    /**
     * listener must be non-null, because the confirm button calls it without a check.
     */
    public ConfirmDialog(Context context, final OnConfirmListener listener, String message) {
        super(context);
        setMessage(message);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onConfirm();
            }
        });
        setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
    }
}
