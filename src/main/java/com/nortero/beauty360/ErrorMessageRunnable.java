package com.nortero.beauty360;

import app.util.ToastUtil;

public class ErrorMessageRunnable implements Runnable {
    public final MaterialListParseTask parseTask;

    public ErrorMessageRunnable(final MaterialListParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        ToastUtil.show(parseTask.listener.activity, parseTask.response.optString("msg"));
        parseTask.listener.activity.loadingDialog.dismiss();
    }
}
