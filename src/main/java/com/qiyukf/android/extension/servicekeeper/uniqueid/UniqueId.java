/*
 * Abstract base for service identities keyed by a string, which defaults to the current process
 * name. Equality and hashing depend only on that string and the concrete class, and subclasses
 * supply getType.
 */
package com.qiyukf.android.extension.servicekeeper.uniqueid;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.util.ObjectUtils;
import com.qiyukf.android.extension.util.ProcessUtils;

import java.util.Arrays;

/**
 * <p>
 * 说明：服务唯一标识
 * </p>
 */
public abstract class UniqueId<ServiceKeeper extends com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper> implements UniqueIdentifiable<ServiceKeeper> {


    @NonNull
    private String uniqueId;

    /**
     * Takes no part in equals or hashCode.
     */
    @ServiceType
    private int type = ServiceType.TYPE_DEFAULT;

    /**
     * Because the key is the process name, two instances of one subclass created in the same
     * process compare equal.
     */
    public UniqueId() {
        this(ProcessUtils.getProcessName());
    }

    public UniqueId(@NonNull String uniqueId) {
        this.uniqueId = uniqueId;
    }

    @NonNull
    @Override
    public final String getUniqueId() {
        return this.uniqueId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class is compared, so instances of different subclasses with the same string
        // are not equal.
        if (o == null || getClass() != o.getClass()) return false;
        UniqueId<?> uniqueId1 = (UniqueId<?>) o;
        return ObjectUtils.equals(this.uniqueId, uniqueId1.uniqueId);
    }

    @Override
    public int hashCode() {
        // Hashes only the string, which keeps it consistent with equals; for a one-element array
        // Arrays.hashCode gives 31 plus the string's hash, or 31 when the string is null.
        return Arrays.hashCode(new Object[]{this.uniqueId});
    }

    @NonNull
    @Override
    public String toString() {
        return "UniqueId{" + uniqueId + '}';
    }
}
