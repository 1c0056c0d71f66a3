/*
 * Keeps a concurrent map from each service's unique id to the service, starting a service when it
 * is added and stopping it when it is removed. register inserts only when the id is absent, so a
 * duplicate id throws before the new service is started. unregister looks up by the argument's id
 * and stops whatever is stored there. findService searches by matching a string against each key's
 * getUniqueId(), and destroy empties the map.
 */
package com.qiyukf.android.extension.servicekeeper.keeper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.android.extension.util.ObjectUtils;
import com.qiyukf.android.extension.log.ExtensionLogger;
import com.qiyukf.android.extension.servicekeeper.controller.ServiceController;
import com.qiyukf.android.extension.servicekeeper.exception.ServiceException;
import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueIdentifiable;
import com.qiyukf.android.extension.servicekeeper.service.ManagedService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class AbstractServiceKeeper<ServiceUniqueId extends UniqueIdentifiable,
        ServiceTick extends ManagedService> implements ServiceKeeper<ServiceUniqueId, ServiceTick> {

    /**
     * Keyed by each service's own getUniqueId(); ConcurrentHashMap lets register, unregister and
     * findService run from several threads without outside locking.
     */
    protected ConcurrentHashMap<ServiceUniqueId, ServiceTick> services;
    /**
     * Null until setRegistry is called.
     */
    protected ServiceController registry;

    public AbstractServiceKeeper() {
        services = new ConcurrentHashMap<>();
    }

    @Override
    public void init() {
    }

    @Override
    public final ServiceTick unregister(@NonNull ServiceTick service) {
        ServiceUniqueId uniqueId = (ServiceUniqueId) service.getUniqueId();
        // Removes by the argument's id, so a different instance with an equal id removes and stops
        // the one actually held; the returned value is that held instance, or null when nothing
        // was registered under the id.
        ServiceTick tick = services.remove(uniqueId);
        if (tick != null) {
            tick.stop();
            if (ExtensionLogger.isEnabled()) {
                ExtensionLogger.info("[ServiceKeeper]---> unregister, service uniqueId: "
                        + uniqueId
                        + ", service: "
                        + tick.getClass().getSimpleName());
            }
        }

        return tick;
    }

    @Override
    public final void setRegistry(@NonNull ServiceController registry) {
        this.registry = registry;
    }

    @Override
    public ServiceTick register(@NonNull ServiceTick service)
            throws ServiceException {
        ServiceUniqueId uniqueId = (ServiceUniqueId) service.getUniqueId();
        // putIfAbsent checks and inserts in one atomic step, so two threads registering the same
        // id cannot both succeed; the second gets the existing entry back and throws.
        ServiceTick previous = services.putIfAbsent(uniqueId, service);
        if (previous != null) {
            throw new ServiceException("[" + getClass().getSimpleName()
                    + "]Error: Duplicate services uniqueId named "
                    + uniqueId
                    + " to register !");
        }

        if (ExtensionLogger.isEnabled()) {
            ExtensionLogger.info("[" + getClass().getSimpleName()
                    + "]---> register, service uniqueId: "
                    + uniqueId
                    + ", service: "
                    + service.getClass().getSimpleName());
        }

        // Runs only after the insert succeeded, so a rejected duplicate is never started.
        service.start();

        return service;
    }

    @Override
    public void destroy() {
        // Empties the map in one step; stop is invoked only by unregister, not here, and
        // findService returns null afterwards.
        services.clear();
    }

    @Nullable
    public final ServiceTick findService(@NonNull String uniqueId) {
        // Linear scan, so cost grows with the number of services; the first key whose
        // getUniqueId() matches in iteration order wins, and the scan does not throw if the map
        // changes meanwhile.
        for (Map.Entry<ServiceUniqueId, ServiceTick> entry : services.entrySet()) {
            if (ObjectUtils.equals(entry.getKey().getUniqueId(), uniqueId)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
