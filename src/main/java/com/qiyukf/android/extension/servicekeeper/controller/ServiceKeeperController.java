/*
 * Routes managed services to per-type keepers and owns the lifecycle of those keepers and of one
 * shared IPC client. init fills a map from each ServiceUniqueId to a lazily built keeper, and
 * register and unregister look up the keeper matching the service's unique identifiable type and
 * delegate to it. Each keeper is built, given this controller as its registry and initialised the
 * first time it is fetched. destroy tears down only the keepers and IPC client that were actually
 * built, then empties the map, so init must run before any register or unregister call.
 */
package com.qiyukf.android.extension.servicekeeper.controller;

import android.content.Context;
import android.os.Process;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.util.CollectionUtils;
import com.qiyukf.android.extension.util.ProcessUtils;
import com.qiyukf.android.extension.function.Provider;
import com.qiyukf.android.extension.lazy.LazyValue;
import com.qiyukf.android.extension.log.ExtensionLogger;
import com.qiyukf.android.extension.servicekeeper.exception.ServiceException;
import com.qiyukf.android.extension.servicekeeper.exception.ServiceKeeperRuntimeException;
import com.qiyukf.android.extension.servicekeeper.uniqueid.ServiceUniqueId;
import com.qiyukf.android.extension.servicekeeper.uniqueid.UniqueIdentifiable;
import com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper;
import com.qiyukf.android.extension.servicekeeper.service.ManagedService;
import com.qiyukf.android.extension.servicekeeper.service.background.BackgroundService;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcBinderInfo;
import com.qiyukf.android.extension.servicekeeper.service.ipc.callback.IpcCallback;
import com.qiyukf.android.extension.servicekeeper.service.ipc.client.IpcClient;
import com.qiyukf.android.extension.servicekeeper.service.ipc.client.IpcClientBinder;
import com.qiyukf.android.extension.servicekeeper.service.ipc.lock.LockServer;
import com.qiyukf.android.extension.servicekeeper.service.ipc.observable.ObservableServer;
import com.qiyukf.android.extension.servicekeeper.service.local.LocalService;
import com.qiyukf.android.extension.servicekeeper.service.simple.SimpleService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * <p>
 * 说明：统一全局任务管理类
 * </p>
 */
public class ServiceKeeperController implements ServiceController, IpcCallback {

    /**
     * Keeper per unique id, each wrapped in a LazyValue; an id missing from this map makes
     * getKeeper throw, which is the case before init and after destroy.
     */
    private ConcurrentHashMap<ServiceUniqueId, LazyValue<ServiceKeeper>> keepers = new ConcurrentHashMap<>();

    @NonNull
    private Context context;
    @NonNull
    private IpcBinderInfo processInfo;

    /**
     * Single IPC client shared by the ObservableServer and LockServer keepers; the binder gets
     * this controller as listener before its init, and is only built when one of those two keepers
     * is first fetched.
     */
    private final LazyValue<IpcClient> ipcClient = new LazyValue<>(new Provider<IpcClient>() {
        @Override
        public IpcClient get() {
            IpcClientBinder binder = new IpcClientBinder(context, processInfo);
            binder.addListener(ServiceKeeperController.this);
            binder.init();

            return binder;
        }
    });

    public ServiceKeeperController(@NonNull Context context) {
        // Process name comes from ProcessUtils when the caller does not supply one.
        this(context, ProcessUtils.getProcessName());
    }

    public ServiceKeeperController(@NonNull final Context context, @NonNull String processName) {
        // Describes the current process by package name, the given process name and the current
        // pid.
        this(context, new IpcBinderInfo(context.getPackageName(), processName, Process.myPid()));
    }

    private ServiceKeeperController(@NonNull Context context, @NonNull IpcBinderInfo processInfo) {
        // The application context is kept, and the IPC binder later receives it.
        this.context = context.getApplicationContext();
        this.processInfo = processInfo;
    }

    @Override
    public final void init() {
        // Clearing first means a repeated init leaves only fresh, unbuilt entries.
        this.keepers.clear();

        // Only a provider is stored here; no keeper object exists until the first register or
        // unregister for its id.
        this.putKeeper(ServiceUniqueId.STARTER_SERVICE_UNIQUE_ID, new Provider<ServiceKeeper>() {
            @Override
            public ServiceKeeper get() {
                return new SimpleService();
            }
        });

        this.putKeeper(ServiceUniqueId.PROXY_SERVICE_UNIQUE_ID, new Provider<ServiceKeeper>() {
            @Override
            public ServiceKeeper get() {
                return new BackgroundService();
            }
        });

        this.putKeeper(ServiceUniqueId.OBSERVABLE_SERVICE_UNIQUE_ID, new Provider<ServiceKeeper>() {
            @Override
            public ServiceKeeper get() {
                return new LocalService();
            }
        });

        // Building either IPC keeper calls ipcClient.get(), so the shared binder is created
        // together with the first of them.
        this.putKeeper(ServiceUniqueId.IPC_OBSERVABLE_SERVICE_UNIQUE_ID, new Provider<ServiceKeeper>() {
            @Override
            public ServiceKeeper get() {
                return new ObservableServer(ipcClient.get());
            }
        });

        this.putKeeper(ServiceUniqueId.IPC_LOCK_UNIQUE_ID, new Provider<ServiceKeeper>() {
            @Override
            public ServiceKeeper get() {
                return new LockServer(ipcClient.get());
            }
        });
    }

    @Override
    public final void destroy() {
        if (!CollectionUtils.isEmpty(this.keepers)) {

            // Each built keeper is destroyed in its own try block, so one failure is logged and
            // the remaining keepers are still destroyed.
            for (Map.Entry<ServiceUniqueId, LazyValue<ServiceKeeper>> serviceKeeperLazyValueEntry : this.keepers.entrySet()) {
                LazyValue<ServiceKeeper> lazyKeeper = serviceKeeperLazyValueEntry.getValue();

                try {
                    // Keepers never fetched are skipped, so destroy does not create them just to
                    // tear them down.
                    if (!lazyKeeper.isUninitialized()) {
                        lazyKeeper.get().destroy();
                    }
                } catch (Throwable t) {
                    ExtensionLogger.error("[ServiceKeeperController]cleanAll, error service unique id type[" + serviceKeeperLazyValueEntry.getKey() + "]: ", t);
                }
            }
            this.keepers.clear();
        }
        if (!this.ipcClient.isUninitialized()) {
            this.ipcClient.get().destroy();
            // Resets the lazy holder after the client itself is destroyed.
            this.ipcClient.destroy();
        }
    }

    private void putKeeper(@NonNull final ServiceUniqueId uniqueId, @NonNull final Provider<ServiceKeeper> provider) {
        // A later put for the same id replaces the earlier entry.
        this.keepers.put(uniqueId, new LazyValue<>(new Provider<ServiceKeeper>() {
            @Override
            public ServiceKeeper get() {
                ServiceKeeper keeper = provider.get();
                // The registry is set and init called before the keeper is returned, so every
                // keeper handed out is already initialised.
                keeper.setRegistry(ServiceKeeperController.this);
                keeper.init();
                return keeper;
            }
        }));
    }

    @Override
    public final <ServiceTick extends ManagedService> ServiceTick register(@NonNull ServiceTick serviceTick) throws ServiceException {
        // Example: a service whose identifiable type is IPC_LOCK_UNIQUE_ID lands on a LockServer,
        // creating it and the IPC client on first use.
        ServiceKeeper<ServiceTick> keeper = this.getKeeper(serviceTick.getUniqueIdentifiable());

        return keeper.register(serviceTick);
    }

    @Override
    public final <ServiceTick extends ManagedService> ServiceTick unregister(@NonNull ServiceTick serviceTick) {
        ServiceKeeper<ServiceTick> keeper = this.getKeeper(serviceTick.getUniqueIdentifiable());

        return keeper.unregister(serviceTick);
    }

    @NonNull
    @SuppressWarnings("unchecked")
    private <ServiceKeeper extends com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper> ServiceKeeper getKeeper(@NonNull UniqueIdentifiable<ServiceKeeper> uniqueIdentifiable) {
        return this.getKeeper(uniqueIdentifiable.getType());
    }

    @NonNull
    @SuppressWarnings("unchecked")
    private <ServiceKeeper extends com.qiyukf.android.extension.servicekeeper.keeper.ServiceKeeper> ServiceKeeper getKeeper(@NonNull ServiceUniqueId uniqueId) {
        // The cast is unchecked; the caller's keeper type is assumed to match what is stored for
        // this id.
        LazyValue<ServiceKeeper> managerLazyValue = (LazyValue<ServiceKeeper>) this.keepers.get(uniqueId);

        if (managerLazyValue == null) {
            throw new ServiceKeeperRuntimeException("[ServiceKeeperController]getServiceKeeper, ServiceKeeper not found with UniqueId type " + uniqueId);
        }

        return managerLazyValue.get();
    }

    @Override
    public void onFinish() {
    }
}
