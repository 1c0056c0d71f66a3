/*
 * Interface for a service a keeper can start, stop and file under the non-null unique id it
 * returns.
 */
package com.qiyukf.android.extension.servicekeeper.service;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueIdentifiable;

public interface ManagedService<ServiceUniqueId extends UniqueIdentifiable> {

    void start();

    void stop();

    @NonNull
    ServiceUniqueId getUniqueId();

}
