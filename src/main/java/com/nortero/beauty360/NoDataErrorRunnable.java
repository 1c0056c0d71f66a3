package com.nortero.beauty360;

import app.util.MessageUtil;

public class NoDataErrorRunnable implements Runnable {
    public final MaterialListParseTask parseTask;

    public NoDataErrorRunnable(final MaterialListParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        MessageUtil.showMessage(parseTask.listener.activity, "暂无数据");
        parseTask.listener.activity.loadingDialog.hideDialog();
    }
}
