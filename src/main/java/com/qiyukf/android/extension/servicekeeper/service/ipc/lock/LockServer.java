/*
 * Server-side keeper for the lock service, parameterized with LockService and ILockClient; it only
 * passes the IpcClient to AbstractIpcServiceKeeper and adds no logic.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.lock;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.service.ipc.client.IpcClient;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.AbstractIpcServiceKeeper;

/**
 * 用于通知所有SKC服务目前IPC Lock的状态
 */
public class LockServer extends AbstractIpcServiceKeeper<LockService, ILockClient> implements ILockServer {

    private static final String TAG = "d";

    public LockServer(@NonNull IpcClient ipcClient) {
        super(ipcClient);
    }

}
