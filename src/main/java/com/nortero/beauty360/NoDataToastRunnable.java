package com.nortero.beauty360;

import app.util.MessageUtil;

public class NoDataToastRunnable implements Runnable {
    public final MaterialListParseTask parseTask;

    public NoDataToastRunnable(final MaterialListParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        MessageUtil.showMessage(parseTask.listener.activity, "暂无数据");
        parseTask.listener.activity.loadingDialog.hideDialog();
    }
}
