/*
 * Delivers one IPC message to the clients registered under the sender's skc name. The subscriber
 * set is looked up from the route's source serial, and the unique id type string is turned into a
 * ServiceUniqueId. The handler stored for that id then sends the message. A message with no
 * subscribers is logged and dropped; a missing source name, an unknown id type or an id with no
 * handler throws.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.server.dispatch;

import com.qiyukf.android.extension.util.CollectionUtils;
import com.qiyukf.android.extension.log.ExtensionLogger;
import com.qiyukf.android.extension.servicekeeper.uniqueid.ServiceUniqueId;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.ClientBinderWrapper;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;
import com.qiyukf.android.extension.servicekeeper.service.ipc.server.dispatch.handler.BinderMessageHandler;
import com.qiyukf.android.extension.servicekeeper.service.ipc.server.dispatch.handler.MessageHandler;

import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 消息分发器实现
 */
public class DefaultMessageDispatcher implements MessageDispatcher {

    private static final String tag = "b";

    /**
     * Filled once in the static block and only read afterwards. Only the observable IPC id has a
     * handler, so any other valid id type makes dispatch throw.
     */
    private static final HashMap<ServiceUniqueId, MessageHandler> handlers = new HashMap<>();

    static {
        handlers.put(ServiceUniqueId.IPC_OBSERVABLE_SERVICE_UNIQUE_ID, new BinderMessageHandler());
    }

    @Override
    public final void dispatch(ConcurrentHashMap<String, Set<ClientBinderWrapper>> subscriptions,
                               String uniqueIdType, String targetSkcName, IpcPack message) {
        // The subscription key is the sender's skc name taken from the route; targetSkcName is
        // only passed through to the handler.
        String fromSkcName = message.getRoute().getFromSKCSerial().getSkcName();
        if (fromSkcName == null) {
            throw new IllegalArgumentException("[" + tag + "]send, skcName is null !");
        }
        // 检查该消息接受者是否存在注册信息
        Set<ClientBinderWrapper> subscribers = subscriptions.get(fromSkcName);
        if (CollectionUtils.isEmpty(subscribers)) {
            ExtensionLogger.info("[" + tag + "]send, empty subscribers with skcName[" + fromSkcName + "]");
            return;
        }
        ServiceUniqueId serviceUniqueId;
        try {
            serviceUniqueId = ServiceUniqueId.valueOf(uniqueIdType);
        } catch (Throwable e) {
            throw new UnsupportedOperationException("[" + tag + "]Unique id type '" + uniqueIdType + "' is not found !");
        }
        // 根据 unique id 类型交给对应 handler 分发处理
        MessageHandler messageHandler = handlers.get(serviceUniqueId);
        if (messageHandler == null) {
            throw new UnsupportedOperationException("[" + tag + "]The ServerMessageHandler with Unique id type '"
                    + uniqueIdType + "' is not found !");
        }
        // The live set from subscriptions is passed in, so entries a handler removes are removed
        // from the shared registration map too.
        messageHandler.handle(subscribers, targetSkcName, message);
    }
}
