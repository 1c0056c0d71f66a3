/*
 * Sends an IPC message to every registered client by turning each stored binder into an
 * IpcReceiver proxy and calling its dispatch with the target skc name. A client whose process has
 * died is removed from the set during the loop. Other remote errors are only logged, and the
 * client is kept.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.server.dispatch.handler;

import android.os.DeadObjectException;
import android.os.IBinder;
import android.os.RemoteException;

import com.qiyukf.android.extension.log.ExtensionLogger;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.ClientBinderWrapper;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcReceiver;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;

import java.util.Iterator;
import java.util.Set;

/**
 * IPC 进程通信方式的消息分发处理实现
 */
public class BinderMessageHandler implements MessageHandler {

    private static final String tag = "b";

    @Override
    public final void handle(Set<ClientBinderWrapper> originSet, String targetSkcName, IpcPack message) {
        Iterator<ClientBinderWrapper> iterator = originSet.iterator();
        while (iterator.hasNext()) {
            ClientBinderWrapper wrapper = iterator.next();
            IBinder binder = wrapper.getBinder();
            try {
                IpcReceiver.IpcReceiverStub.asInterface(binder).dispatch(targetSkcName, message);
            } catch (DeadObjectException e) {
                ExtensionLogger.error("[" + tag + "]Dead client bind proxy object error, remove it !", e);
                // Removing through the iterator keeps the loop valid and prunes the caller's
                // shared subscriber set, so later dispatches skip this client.
                iterator.remove();
            } catch (RemoteException r) {
                ExtensionLogger.error("[" + tag + "]error: ", r);
            }
        }
    }
}
