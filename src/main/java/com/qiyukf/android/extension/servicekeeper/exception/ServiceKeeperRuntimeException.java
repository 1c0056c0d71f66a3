/*
 * Final task-manager exception built on BaseRuntimeException, outside the ServiceKeeperException
 * hierarchy; its constructors either take no message or forward one.
 */
package com.qiyukf.android.extension.servicekeeper.exception;

import com.qiyukf.android.extension.exception.BaseRuntimeException;

/**
 * <p>
 * 说明：任务管理器异常
 * </p>
 */
public final class ServiceKeeperRuntimeException extends BaseRuntimeException {

    public ServiceKeeperRuntimeException() {

    }

    public ServiceKeeperRuntimeException(String message) {
        super(message);
    }
}
