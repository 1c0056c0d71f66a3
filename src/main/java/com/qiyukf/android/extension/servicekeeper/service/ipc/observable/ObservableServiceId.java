/*
 * Unique id an observable client uses to find its server, and its type is always
 * IPC_OBSERVABLE_SERVICE_UNIQUE_ID. The type parameter T only tags the payload type at compile
 * time.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.observable;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.uniqueid.ServiceUniqueId;
import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueId;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcServiceId;

/**
 * Client通过唯一ID寻找到Server
 */
public final class ObservableServiceId<T> extends UniqueId<IObservableServer> implements IpcServiceId<IObservableServer> {

    public ObservableServiceId() {

    }

    public ObservableServiceId(@NonNull String customUniqueId) {
        super(customUniqueId);
    }

    @Override
    public final ServiceUniqueId getType() {
        return ServiceUniqueId.IPC_OBSERVABLE_SERVICE_UNIQUE_ID;
    }
}
