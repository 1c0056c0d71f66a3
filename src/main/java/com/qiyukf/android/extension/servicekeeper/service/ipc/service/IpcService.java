/*
 * A managed service that can be handed the IpcClient it communicates through.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.service;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueIdentifiable;
import com.qiyukf.android.extension.servicekeeper.service.ManagedService;
import com.qiyukf.android.extension.servicekeeper.service.ipc.client.IpcClient;

public interface IpcService<ServiceUniqueId extends UniqueIdentifiable>
        extends ManagedService<ServiceUniqueId> {

    /**
     * Called by AbstractIpcServiceKeeper.register after the service is stored and started.
     */
    void setClient(@NonNull IpcClient client);

}
