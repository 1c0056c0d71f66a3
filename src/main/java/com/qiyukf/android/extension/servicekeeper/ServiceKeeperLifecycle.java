package com.qiyukf.android.extension.servicekeeper;

/**
 * <p>
 * 说明：ServiceKeeper生命周期
 * </p>
 */
public interface ServiceKeeperLifecycle {

    /**
     * 初始化
     */
    void init();

    /**
     * 销毁
     */
    void destroy();

}
