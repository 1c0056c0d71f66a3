/*
 * Contract for cross-process locks; each call takes an IpcPack and reports whether the acquire or
 * release succeeded.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.server.lock;

import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;

/**
 * @Description: 分布式锁管理
 */
public interface LockManager {

    boolean tryLock(final IpcPack ipcPack);

    boolean release(final IpcPack ipcPack);
}
