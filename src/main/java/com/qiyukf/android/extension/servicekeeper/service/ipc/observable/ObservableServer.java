/*
 * Server-side keeper for observable services, parameterized with ObservableServiceId and
 * IObservableClient; it only hands the IpcClient to AbstractIpcServiceKeeper.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.observable;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.service.ipc.client.IpcClient;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.AbstractIpcServiceKeeper;

/**
 * IPC消息处理类
 */
public final class ObservableServer extends AbstractIpcServiceKeeper<ObservableServiceId, IObservableClient> implements IObservableServer {

    public ObservableServer(@NonNull IpcClient ipcClient) {
        super(ipcClient);
    }

}
