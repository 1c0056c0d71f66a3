package com.nortero.beauty360;

import app.util.ToastUtil;

public class NoDataToastRunnable implements Runnable {
    public final MaterialListParseTask parseTask;

    public NoDataToastRunnable(final MaterialListParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        ToastUtil.show(parseTask.listener.activity, "暂无数据");
        parseTask.listener.activity.loadingDialog.dismiss();
    }
}
