/*
 * Unique id that names the IPC lock service, and its type is always IPC_LOCK_UNIQUE_ID. The
 * no-argument constructor relies on UniqueId's default constructor, while the other supplies a
 * custom id string.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.lock;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.uniqueid.ServiceUniqueId;
import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueId;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcServiceId;

public final class LockService extends UniqueId<LockServer> implements IpcServiceId<LockServer> {

    public LockService() {

    }

    public LockService(@NonNull String customUniqueId) {
        super(customUniqueId);
    }

    @Override
    public final ServiceUniqueId getType() {
        return ServiceUniqueId.IPC_LOCK_UNIQUE_ID;
    }
}
