/*
 * Enum of fixed identifiers for the built-in services: proxy, observable, starter, IPC observable
 * and IPC lock.
 */
package com.qiyukf.android.extension.servicekeeper.uniqueid;

/**
 * <p>
 * 说明：任务唯一标识
 * </p>
 */
public enum ServiceUniqueId {
    // 代理服务
    PROXY_SERVICE_UNIQUE_ID,
    OBSERVABLE_SERVICE_UNIQUE_ID,
    STARTER_SERVICE_UNIQUE_ID, IPC_OBSERVABLE_SERVICE_UNIQUE_ID,

    IPC_LOCK_UNIQUE_ID
}
