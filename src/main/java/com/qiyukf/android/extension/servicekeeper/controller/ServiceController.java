package com.qiyukf.android.extension.servicekeeper.controller;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.servicekeeper.ServiceKeeperLifecycle;
import com.qiyukf.android.extension.servicekeeper.exception.ServiceException;
import com.qiyukf.android.extension.servicekeeper.service.ManagedService;

/**
 * <p>
 * 说明：ServiceController，负责全局【任务】注册、销毁控制中心
 * </p>
 */
public interface ServiceController extends ServiceKeeperLifecycle {

    /**
     * 增加一个任务，返回serviceTick
     */
    <ServiceTick extends ManagedService>
    ServiceTick register(@NonNull ServiceTick serviceTick) throws ServiceException;

    <ServiceTick extends ManagedService>
    ServiceTick unregister(@NonNull ServiceTick serviceTick);

}
