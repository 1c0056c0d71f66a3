/*
 * Unique id type for IPC services, parameterised by a ServiceKeeper type and adding nothing to
 * UniqueIdentifiable.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.service;

import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueIdentifiable;

public interface IpcServiceId<ServiceKeeper extends com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper>
        extends UniqueIdentifiable<ServiceKeeper> {

}
