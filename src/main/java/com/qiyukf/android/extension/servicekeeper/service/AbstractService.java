/*
 * Base for managed services that holds a required unique id and a started flag toggled by start
 * and stop. Equality and hash code depend only on the id and the concrete class, so two instances
 * of one class with equal ids count as the same service.
 */
package com.qiyukf.android.extension.servicekeeper.service;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.util.ObjectUtils;
import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueIdentifiable;

import java.util.Arrays;

public abstract class AbstractService<ServiceUniqueId extends UniqueIdentifiable>
        implements ManagedService<ServiceUniqueId> {

    protected ServiceUniqueId uniqueId;
    /**
     * Set by start and cleared by stop; both are final, so subclasses cannot change this toggle.
     */
    private boolean started;

    public AbstractService(@NonNull ServiceUniqueId uniqueId) {
        ObjectUtils.requireNonNull(uniqueId);
        this.uniqueId = uniqueId;
    }

    @Override
    public final void start() {
        started = true;
    }

    @Override
    public final void stop() {
        started = false;
    }

    @Override
    @NonNull
    public final ServiceUniqueId getUniqueId() {
        return uniqueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AbstractService<?> that = (AbstractService<?>) o;
        return uniqueId.equals(that.uniqueId);
    }

    @Override
    public int hashCode() {
        // Hash of a one-element array holding the id; it matches equals because both rest on
        // uniqueId.
        return Arrays.hashCode(new Object[] {uniqueId});
    }
}
