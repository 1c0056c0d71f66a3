/*
 * Contract for objects that expose a non-null string identity and a ServiceUniqueId type,
 * parameterized by a ServiceKeeper subtype.
 */
package com.qiyukf.android.extension.servicekeeper.uniqueid;

import androidx.annotation.NonNull;

/**
 * <p>
 * 说明：可唯一标识的对象
 * </p>
 */
public interface UniqueIdentifiable<ServiceKeeper extends com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper> {

    @NonNull
    String getUniqueId();

    ServiceUniqueId getType();
}
