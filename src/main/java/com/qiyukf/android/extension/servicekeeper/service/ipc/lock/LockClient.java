/*
 * IPC service for lock-change notices, bound to a LockService id; it adds nothing to what
 * AbstractIpcService provides.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.lock;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.service.ipc.service.AbstractIpcService;

/**
 * 通知IPC Lock改变的服务
 */
public class LockClient extends AbstractIpcService<LockService> implements ILockClient {

    private static final String TAG = "c";

    public LockClient(@NonNull LockService serviceId) {
        super(serviceId);
    }

}
