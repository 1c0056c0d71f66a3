/*
 * Builds and shows the new-version alert. The positive button opens this app's page in the app
 * market, and a toast appears when no market app can handle the link. When force is true, the
 * dialog has no negative button, cannot be cancelled, and stays open after the positive button is
 * pressed.
 */
package app.util;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * 新版本提示框，“立即更新”打开应用市场；强制更新时不能关闭
 */
public class UpdateDialog {
    private final Context context;
    private final String versionName;
    private final boolean force;

    public UpdateDialog(Context context, String versionName, boolean force) {
        this.context = context;
        this.versionName = versionName;
        this.force = force;
    }

    public void showUpdate(String explain) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + versionName)
                .setMessage(explain)
                .setCancelable(!force)
                .setPositiveButton("立即更新", null);
        if (!force) {
            builder.setNegativeButton("以后再说", (DialogInterface.OnClickListener) null);
        }
        // getButton only returns the button once the dialog is showing, so show must come before
        // the listener is set.
        final AlertDialog dialog = builder.show();
        // 自己处理点击，强制更新时点了也不关闭
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The market: link is built from this app's own package name.
                    context.startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    ToastUtil.show(context, "没有找到应用市场");
                }
                // A forced update leaves the dialog open after the click, so the user cannot go
                // past it.
                if (!force) {
                    dialog.dismiss();
                }
            }
        });
    }
}
