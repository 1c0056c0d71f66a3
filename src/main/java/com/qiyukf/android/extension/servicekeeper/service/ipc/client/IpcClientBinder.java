/*
 * Keeps a client-side connection to the IPC Android service and routes packs coming back from it
 * to the registered service keepers. init binds the service. When the connection arrives, the
 * server proxy is stored and the client's receiver binder, wrapped with the binder info, is
 * registered along with a callback that marks the client disconnected and calls onFinish on the
 * weakly held listeners. Calls arriving through the receiver are matched by unique id against
 * every keeper and delivered to parcelable services. A lost connection detaches and rebinds, while
 * destroy detaches, unbinds and clears the keepers.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcelable;
import android.os.Process;
import android.os.RemoteException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.android.extension.util.CollectionUtils;
import com.qiyukf.android.extension.util.ObjectUtils;
import com.qiyukf.android.extension.log.ExtensionLogger;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.ClientBinderWrapper;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IPCServer;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcBinderInfo;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcFunc;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcReceiver;
import com.qiyukf.android.extension.servicekeeper.service.ipc.callback.IpcCallback;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.parcel.ParcelableIpcService;
import com.qiyukf.android.extension.servicekeeper.service.ipc.server.IPCCommunicationAndroidService;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcService;
import com.qiyukf.android.extension.servicekeeper.service.ipc.service.IpcServiceKeeper;

import java.lang.ref.WeakReference;
import java.util.LinkedHashSet;
import java.util.Set;

public class IpcClientBinder implements IpcClient {

    private static final String TAG = "b";

    private Context context;
    @NonNull
    private IpcBinderInfo binderInfo;
    /**
     * Set only in onServiceConnected and cleared by detachFromServer, so getIpcServer returns null
     * before the first connection and after any detach.
     */
    @Nullable
    private IPCServer ipcServer;
    /**
     * Rebuilt by every bindService call. onServiceConnected throws if it is null, so bindService
     * must run before the connection callback.
     */
    @Nullable
    private ClientBinderWrapper binderWrapper;
    /**
     * Set to true by the server-side callbacks and reset to false on each connect and disconnect
     * event.
     */
    private boolean disconnected;
    /**
     * Created lazily by addListener. Weak references let listeners be collected without being
     * removed, so get on an entry may return null.
     */
    @Nullable
    private Set<WeakReference<IpcCallback>> listeners;
    private boolean bound;
    /**
     * Insertion order decides the order in which dispatch asks keepers. Adding an equal keeper
     * twice keeps a single entry.
     */
    private Set<IpcServiceKeeper> keepers = new LinkedHashSet<>();

    /**
     * Receiver handed to the server inside the wrapper; the server calls dispatch with a service
     * unique id and a pack.
     */
    private final IBinder clientBinder = new IpcReceiver.IpcReceiverStub() {

        @Override
        public final void dispatch(String type, IpcPack pack) throws RemoteException {
            ExtensionLogger.info("[IPCClientBinder]clientBinder, onReceive, type: "
                    + type + ", p: " + pack + ", pid: " + Process.myPid());
            // With no keepers the pack is dropped silently, without the not-found error log.
            if (CollectionUtils.isEmpty(keepers)) {
                return;
            }
            boolean handled = false;
            // Every keeper is asked, so an id found in two keepers is delivered twice. Only
            // ParcelableIpcService matches count as handled; any other service type with that id
            // still produces the not-found log.
            for (IpcServiceKeeper keeper : keepers) {
                IpcService<?> service = keeper.findByUniqueId(type);
                if (service instanceof ParcelableIpcService<?, ?>) {
                    ((ParcelableIpcService<Parcelable, ?>) service).deliver(pack);
                    handled = true;
                }
            }
            if (!handled) {
                ExtensionLogger.error("[IPCClientBinder]binder.onReceive, "
                        + "the service uniqueId[" + type + "] not found !"
                        + ", bindServiceKeepers.size: " + keepers.size());
            }
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public final void onServiceConnected(ComponentName serviceComponent,
                                             IBinder service) {
            bound = true;
            disconnected = false;
            // asInterface turns the raw binder into a proxy for calling the server.
            ipcServer = IPCServer.Stub.asInterface(service);
            ExtensionLogger.info("[IPCClientBinder]serviceConnection.onServiceConnected, "
                    + "ipcServer: " + ipcServer);

            // binderWrapper is set in bindService before binding, so null here means a detach
            // cleared it before this connection arrived; throwing stops registration.
            if (binderWrapper == null) {
                throw new IllegalArgumentException("[" + TAG
                        + "]serviceConnection.onServiceConnected, "
                        + "binderWrapper is null !");
            }

            refreshListeners();

            try {
                if (ipcServer != null) {
                    // The server keeps the wrapper so it can call dispatch later; the function
                    // stub is the server's way to report that the client is finished.
                    ipcServer.registerListener(binderInfo,
                            binderWrapper,
                            new IpcFunc.IpcFuncStub() {

                                @Override
                                public final void invoke() throws RemoteException {
                                    disconnected = true;
                                    if (!CollectionUtils.isEmpty(listeners)) {
                                        for (WeakReference<IpcCallback> listener : listeners) {
                                            if (listener == null) {
                                                continue;
                                            }
                                            // Listeners that were already collected give null here
                                            // and are skipped.
                                            IpcCallback callback = listener.get();
                                            if (callback != null) {
                                                callback.onFinish();
                                            }
                                        }
                                    }
                                }
                            });
                }
            } catch (RemoteException e) {
                ExtensionLogger.error("[" + TAG
                        + "]serviceConnection.onServiceConnected error: ", e);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName serviceComponent) {
            ExtensionLogger.info("[IPCClientBinder]serviceConnection, onServiceDisconnected, name: "
                    + serviceComponent);
            // Android calls this when the service process goes away; the client tears down its old
            // registration and then binds again with a fresh wrapper.
            bound = false;
            disconnected = false;

            if (binderWrapper == null) {
                ExtensionLogger.error("[" + TAG + "]" + "serviceConnection.onServiceDisconnected"
                        + ", binderWrapper is null !");
            } else {
                try {
                    // Errors from the unregister call are caught inside detachFromServer, so this
                    // catch covers anything else thrown on the way.
                    detachFromServer();
                } catch (Throwable e) {
                    ExtensionLogger.error("[" + TAG + "]"
                            + "serviceConnection.onServiceDisconnected detach error: ", e);
                }

                // Reached only when binderWrapper was non-null, so after destroy or an earlier
                // detach no rebind happens.
                reconnect();
            }
        }
    };

    public IpcClientBinder(@NonNull Context context, @NonNull IpcBinderInfo binderInfo) {
        this.context = context;
        this.binderInfo = binderInfo;
    }

    private void bindService() {
        binderWrapper = new ClientBinderWrapper(binderInfo, clientBinder);
        IPCCommunicationAndroidService.bind(context, serviceConnection);
    }

    /**
     * Does nothing unless both the proxy and the wrapper are set, so a second call after a detach
     * changes nothing.
     */
    private void detachFromServer() throws RemoteException {
        if (ipcServer != null && binderWrapper != null) {
            ExtensionLogger.info("[IPCClientBinder]detach...");
            bound = false;
            try {
                ipcServer.unregisterListener(binderInfo, binderWrapper, new IpcFunc.IpcFuncStub() {

                    @Override
                    public final void invoke() throws RemoteException {
                        disconnected = true;
                        if (!CollectionUtils.isEmpty(listeners)) {
                            for (WeakReference<IpcCallback> listener : listeners) {
                                if (listener != null) {
                                    listener.get();
                                }
                            }
                        }
                    }
                });
            } catch (Throwable e) {
                ExtensionLogger.error("[IPCClientBinder]detach, ipcServer.detach error: ", e);
            } finally {
                // Cleared even when unregister throws, so any new connection depends on
                // bindService creating a new wrapper.
                ipcServer = null;
                binderWrapper = null;
            }
        }
    }

    private void notifyDisconnected() {
        if (ExtensionLogger.isEnabled()) {
            ExtensionLogger.info("[IPCClientBinder]onServiceDisconnected...");
        }
        if (!CollectionUtils.isEmpty(listeners)) {
            for (WeakReference<IpcCallback> listenerWrapper : listeners) {
                if (listenerWrapper != null) {
                    listenerWrapper.get();
                }
            }
        }
    }

    /**
     * Reuses the same serviceConnection object, so the next onServiceConnected goes through the
     * same registration path as the first bind.
     */
    public final void reconnect() {
        ExtensionLogger.warn("[IPCClientBinder]onServiceDisconnectedException, reconnect()...");
        notifyDisconnected();
        bindService();
    }

    @Override
    public final void removeKeeper(IpcServiceKeeper keeper) {
        keepers.remove(keeper);
    }

    @Override
    @Nullable
    public final IPCServer getIpcServer() {
        return ipcServer;
    }

    @Override
    @NonNull
    public final IpcBinderInfo getBinderInfo() {
        return binderInfo;
    }

    public final void refreshListeners() {
        if (!CollectionUtils.isEmpty(listeners)) {
            for (WeakReference<IpcCallback> listener : listeners) {
                if (listener != null) {
                    listener.get();
                }
            }
        }
    }

    /**
     * Detaches while the proxy is still usable, then unbinds. A throw in any step skips the rest
     * of the try, but the keepers are cleared regardless.
     */
    @Override
    public final void destroy() {
        try {
            detachFromServer();
            IPCCommunicationAndroidService.unbind(context, serviceConnection);
            // Android does not call onServiceDisconnected for an explicit unbind, so bound is
            // reset here, and no reconnect follows.
            bound = false;
            notifyDisconnected();
        } catch (Throwable e) {
            ExtensionLogger.error("[IIPCClientBinder]destroy, detach error, e: ", e);
        }
        // Once the keepers are cleared, any dispatch still arriving returns early without
        // delivering.
        keepers.clear();
    }

    @Override
    public final void init() {
        bindService();
    }

    @Override
    public final void addKeeper(IpcServiceKeeper keeper) {
        keepers.add(keeper);
    }

    /**
     * An entry is added only when no stored reference currently points to a listener equal to this
     * one by ObjectUtils.equals, so adding the same listener twice keeps one entry.
     */
    public final void addListener(IpcCallback listener) {
        if (listeners == null) {
            listeners = new LinkedHashSet<>();
        }
        boolean contains = false;
        for (WeakReference<IpcCallback> listenerWrapper : listeners) {
            if (ObjectUtils.equals(listenerWrapper.get(), listener)) {
                contains = true;
                break;
            }
        }
        if (!contains) {
            // Collected references are not pruned and stay in the set; the onFinish loop skips
            // them because get returns null.
            listeners.add(new WeakReference<>(listener));
        }
    }
}
