package com.nortero.beauty360;

import app.util.MessageUtil;

public class ErrorMessageRunnable implements Runnable {
    public final MaterialListParseTask parseTask;

    public ErrorMessageRunnable(final MaterialListParseTask parseTask) {
        this.parseTask = parseTask;
    }

    @Override
    public void run() {
        MessageUtil.showMessage(parseTask.listener.activity, parseTask.response.optString("msg"));
    }
}
