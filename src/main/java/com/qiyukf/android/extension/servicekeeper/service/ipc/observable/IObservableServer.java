package com.qiyukf.android.extension.servicekeeper.service.ipc.observable;

import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcServiceKeeper;

/**
 * 服务端接口
 */
public interface IObservableServer extends IpcServiceKeeper {
}
