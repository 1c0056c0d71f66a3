/*
 * Final exception for task errors, adding nothing beyond ServiceKeeperException's no-argument and
 * message constructors.
 */
package com.qiyukf.android.extension.servicekeeper.exception;

/**
 * <p>
 * 说明：任务异常
 * </p>
 */
public final class ServiceException extends ServiceKeeperException {

    public ServiceException() {

    }

    public ServiceException(String message) {
        super(message);
    }
}
