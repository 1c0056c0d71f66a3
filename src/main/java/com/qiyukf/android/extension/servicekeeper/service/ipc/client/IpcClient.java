/*
 * Lifecycle-bound client that IPC service keepers attach to and detach from, exposing the binder
 * info it owns and an IPC server that may be absent.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.client;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.android.extension.servicekeeper.ServiceKeeperLifecycle;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IPCServer;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcBinderInfo;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcServiceKeeper;

public interface IpcClient extends ServiceKeeperLifecycle {

    /**
     * AbstractIpcServiceKeeper calls this from init and removeKeeper from destroy.
     */
    void addKeeper(IpcServiceKeeper keeper);

    void removeKeeper(IpcServiceKeeper keeper);

    @Nullable
    IPCServer getIpcServer();

    /**
     * Never null; AbstractIpcService stamps it onto a pack's route as the sender.
     */
    @NonNull
    IpcBinderInfo getBinderInfo();
}
