/*
 * Exception type for IPC failures; it adds nothing to AppBaseException.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.error;

import com.qiyukf.android.extension.exception.AppBaseException;

public final class IpcException extends AppBaseException {
}
