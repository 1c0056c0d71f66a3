/*
 * Callback with one no-argument completion notification, onFinish.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.callback;

public interface IpcCallback {
    void onFinish();
}
