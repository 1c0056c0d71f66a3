/*
 * Marker interface for observable clients that extends ParcelableIpcService without adding
 * methods.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.observable;

import com.qiyukf.android.extension.servicekeeper.service.ipc.service.parcel.ParcelableIpcService;

public interface IObservableClient extends ParcelableIpcService {
}
