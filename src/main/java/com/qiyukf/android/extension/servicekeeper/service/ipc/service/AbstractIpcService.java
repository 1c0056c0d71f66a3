/*
 * Base for services reached over IPC that keep the client injected by their keeper and use it to
 * stamp outgoing packs with the sender's binder info. attachHeader reports failure until setClient
 * has run, so a service used before registration cannot mark its packs.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.android.extension.servicekeeper.service.AbstractService;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcRoute;
import com.qiyukf.android.extension.servicekeeper.service.ipc.client.IpcClient;

public abstract class AbstractIpcService<ServiceUniqueId extends IpcServiceId>
        extends AbstractService<ServiceUniqueId>
        implements IpcService<ServiceUniqueId> {

    /**
     * Null until the keeper's register calls setClient.
     */
    protected IpcClient client;

    public AbstractIpcService(@NonNull ServiceUniqueId uniqueId) {
        super(uniqueId);
    }

    @Override
    public final void setClient(@NonNull IpcClient client) {
        this.client = client;
    }

    /**
     * Returns false only when no client is set; a null pack counts as success with nothing to
     * stamp.
     */
    public final boolean attachHeader(@Nullable IpcPack pack) {
        if (client == null) {
            return false;
        } else if (pack == null) {
            return true;
        } else {
            IpcRoute route = pack.getRoute();
            // A sender serial already on the route is kept, so stamping the same pack twice leaves
            // the first value in place.
            if (route.getFromSKCSerial() == null) {
                route.setFromSKCSerial(client.getBinderInfo());
            }
            return true;
        }
    }
}
