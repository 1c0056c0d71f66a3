/*
 * Typed front for ObservableService; the raw cast lets an id of any payload type reach the
 * Parcelable-typed parent constructor.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import androidx.annotation.NonNull;

public final class ObservableClient<Emit extends Parcelable> extends ObservableService {

    public ObservableClient(@NonNull ObservableServiceId<Emit> serviceId) {
        super((ObservableServiceId) serviceId);
    }

}
