package com.qiyukf.android.extension.servicekeeper.service.ipc.observable.listener;

/**
 * 监听类
 */
public interface ObservableListener<Emit> {

    /**
     * 接收事件
     */
    void accept(Emit result);

}
