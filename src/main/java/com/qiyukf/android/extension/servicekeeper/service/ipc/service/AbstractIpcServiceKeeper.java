/*
 * Keeper for IPC services that ties its lifetime to a shared IpcClient: init adds it to the client
 * and destroy clears its services then removes it. Each registered service gets the client
 * injected after the base register has stored and started it, and lookup by string id goes through
 * the base linear search.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.service;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.android.extension.servicekeeper.keeper.AbstractServiceKeeper;
import com.qiyukf.android.extension.servicekeeper.exception.ServiceException;
import com.qiyukf.android.extension.servicekeeper.service.ipc.client.IpcClient;

public abstract class AbstractIpcServiceKeeper
        <ServiceUniqueId extends IpcServiceId, ServiceTick extends IpcService>
        extends AbstractServiceKeeper<ServiceUniqueId, ServiceTick>
        implements IpcServiceKeeper<ServiceUniqueId, ServiceTick> {

    @NonNull
    protected IpcClient client;

    public AbstractIpcServiceKeeper(@NonNull IpcClient client) {
        this.client = client;
    }

    @Override
    public final ServiceTick register(@NonNull ServiceTick service)
            throws ServiceException {
        ServiceTick tick = super.register(service);
        // Runs only after super.register succeeds; on a duplicate id the exception propagates and
        // the rejected service never receives the client.
        tick.setClient(client);
        return tick;
    }

    @Override
    @Nullable
    public final ServiceTick findByUniqueId(@NonNull String uniqueId) {
        return super.findService(uniqueId);
    }

    @Override
    public final void destroy() {
        super.destroy();
        // Services are cleared before the keeper leaves the client.
        client.removeKeeper(this);
    }

    @Override
    public final void init() {
        super.init();
        // The keeper joins the client only after the base init has run.
        client.addKeeper(this);
    }
}
