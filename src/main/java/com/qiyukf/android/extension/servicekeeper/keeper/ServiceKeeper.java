/*
 * Contract for a keeper that holds managed services under their unique id type, adding register,
 * unregister and a ServiceController setter to the inherited lifecycle methods.
 */
package com.qiyukf.android.extension.servicekeeper.keeper;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.ServiceKeeperLifecycle;
import com.qiyukf.android.extension.servicekeeper.controller.ServiceController;
import com.qiyukf.android.extension.servicekeeper.exception.ServiceException;
import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueIdentifiable;
import com.qiyukf.android.extension.servicekeeper.service.ManagedService;

public interface ServiceKeeper<ServiceUniqueId extends UniqueIdentifiable, ServiceTick extends ManagedService> extends ServiceKeeperLifecycle {

    /**
     * AbstractServiceKeeper throws ServiceException here when the id is already held.
     */
    ServiceTick register(@NonNull ServiceTick service) throws ServiceException;

    ServiceTick unregister(@NonNull ServiceTick service);

    void setRegistry(@NonNull ServiceController registry);

}
