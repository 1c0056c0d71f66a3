/*
 * Keeper contract for IPC services that adds lookup by string id.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper;

public interface IpcServiceKeeper
        <ServiceUniqueId extends IpcServiceId, ServiceTick extends IpcService>
        extends ServiceKeeper<ServiceUniqueId, ServiceTick> {

    /**
     * Returns null when no held service's id matches the given string.
     */
    @Nullable
    ServiceTick findByUniqueId(@NonNull String uniqueId);

}
