package com.qiyukf.android.extension.servicekeeper.service.ipc.server.dispatch.handler;

import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.ClientBinderWrapper;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;

import java.util.Set;

/**
 * 根据 skc 的 unique id 的 id type 的不同，而进行不同处理
 */
public interface MessageHandler {

    /**
     * 根据 unique id 处理消息
     *
     * @param originSet      注册的客户端信息 ClientBinderWrapper set
     * @param targetSkcName  消息发送的 skc_name
     * @param message        IPC 消息
     */
    void handle(Set<ClientBinderWrapper> originSet, String targetSkcName, IpcPack message);
}
