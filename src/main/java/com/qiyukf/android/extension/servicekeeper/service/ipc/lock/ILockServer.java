package com.qiyukf.android.extension.servicekeeper.service.ipc.lock;

import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcServiceKeeper;

/**
 * Server端接口
 */
public interface ILockServer extends IpcServiceKeeper {
}
