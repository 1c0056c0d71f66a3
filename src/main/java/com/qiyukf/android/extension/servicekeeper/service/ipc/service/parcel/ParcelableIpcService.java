/*
 * IPC service whose packs carry a Parcelable payload of type Emit, received through deliver.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.service.parcel;

import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueIdentifiable;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcService;

public interface ParcelableIpcService<Emit extends Parcelable, ServiceUniqueId extends UniqueIdentifiable>
        extends IpcService<ServiceUniqueId> {

    /**
     * The pack is non-null and typed with this service's Emit payload.
     */
    void deliver(@NonNull IpcPack<Emit> pack);

}
