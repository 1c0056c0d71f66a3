/*
 * Publishes Parcelable payloads through the connected IPC server, or to listeners in this process
 * when the server cannot be used. sendOrDispatch wraps the payload in a new IpcPack and hands it
 * to dispatchPack. dispatchPack attaches the header, then calls IPCServer.sendTo with the
 * observable service type name and this service's unique id. If the client or server is missing,
 * or sendTo throws, the pack is delivered locally through deliver instead. If attaching the header
 * fails, the pack is neither sent nor delivered.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.observable;

import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.android.extension.log.ExtensionLogger;
import com.qiyukf.android.extension.servicekeeper.uniqueid.ServiceUniqueId;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IPCServer;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;
import com.qiyukf.android.extension.servicekeeper.service.ipc.error.IpcException;
import com.qiyukf.android.extension.servicekeeper.service.ipc.observable.listener.ObservableListener;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.AbstractIpcService;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class ObservableService extends AbstractIpcService implements IObservableClient {

    private static final String TAG = "d";
    /**
     * A copy-on-write set lets deliver iterate while listeners are being added; adding a listener
     * that is already present returns false.
     */
    protected final Set<ObservableListener<Object>> listeners = Collections.synchronizedSet(new CopyOnWriteArraySet<>());

    public ObservableService(@NonNull ObservableServiceId<Parcelable> serviceId) {
        super(serviceId);
    }

    /**
     * 发送数据
     */
    private boolean dispatchPack(@NonNull IpcPack<Parcelable> ipcPack) throws IpcException {
        if (client != null) {
            IPCServer ipcServer = client.getIpcServer();
            if (ipcServer != null) {
                boolean attach = attachHeader(ipcPack);
                if (!attach) {
                    ExtensionLogger.warn("[" + TAG + "]send fail. ipcPack: " + ipcPack);
                    return false;
                }

                try {
                    ipcServer.sendTo(ServiceUniqueId.IPC_OBSERVABLE_SERVICE_UNIQUE_ID.name(), uniqueId.getUniqueId(), ipcPack);
                    return true;
                } catch (Exception e) {
                    ExtensionLogger.error("[" + TAG + "]send fail[dispatch]. ipcPack: " + ipcPack, e);
                    //无法发送也要回传callback
                    deliver(ipcPack);
                    return false;
                }

            }
        }

        // Reached when the client or its IPC server is null, and the pack still goes to local
        // listeners.
        ExtensionLogger.warn("[" + TAG + "]send fail[dispatch]. ipcClientBinder or IPCServer is null(IPC Server not connected).");
        //无法发送也要回传callback
        deliver(ipcPack);
        return false;
    }

    /**
     * 增加监听类
     */
    public final boolean addListener(@NonNull ObservableListener<Object> listener) {
        return listeners.add(listener);
    }

    /**
     * 如果能够跨进程调用，则发送给Server
     * 否则在本进程内传递给监听者
     */
    public final boolean sendOrDispatch(@Nullable Parcelable parcelable) {
        // Returns true only when sendTo completed; local delivery still yields false.
        try {
            return dispatchPack(new IpcPack<>(parcelable));
        } catch (IpcException e) {
            ExtensionLogger.error("[IPCObservableService]sendOrDispatch error: ", e);
        }
        return false;
    }

    /**
     * 传递IPCPack至该进程内
     */
    @Override
    public final void deliver(@NonNull IpcPack<Parcelable> ipcPack) {
        // Passes only the payload and not the route, and a null payload reaches each listener as
        // null.
        for (ObservableListener<Object> listener : listeners) {
            listener.accept(ipcPack.getContent());
        }
    }

}
