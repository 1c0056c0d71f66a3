/*
 * Base exception for ServiceKeeper errors, built on AppBaseException; one constructor takes no
 * message, the other forwards its message to the parent.
 */
package com.qiyukf.android.extension.servicekeeper.exception;

import com.qiyukf.android.extension.exception.AppBaseException;

/**
 * <p>
 * 说明：ServiceKeeper相关异常基类
 * </p>
 */
public class ServiceKeeperException extends AppBaseException {

    public ServiceKeeperException() {
    }

    public ServiceKeeperException(String message) {
        super(message);
    }
}
