/*
 * Marker interface that types lock clients as IPC services, with no methods of its own.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.lock;

import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcService;

public interface ILockClient extends IpcService {
}
