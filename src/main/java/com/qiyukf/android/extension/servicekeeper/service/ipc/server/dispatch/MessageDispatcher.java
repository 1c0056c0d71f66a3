package com.qiyukf.android.extension.servicekeeper.service.ipc.server.dispatch;

import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.ClientBinderWrapper;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * IPC 消息分发器
 */
public interface MessageDispatcher {

    /**
     * 消息分发
     * @param subscriptions 当前订阅关系：skc_name[Set<ClientBinderWrapper>]
     * @param uniqueIdType 消息目标 skc 的 unique id type
     * @param targetSkcName 消息目标 skc_name
     * @param message IPC 消息
     */
    void dispatch(ConcurrentHashMap<String, Set<ClientBinderWrapper>> subscriptions,
                  String uniqueIdType, String targetSkcName, IpcPack message);
}
