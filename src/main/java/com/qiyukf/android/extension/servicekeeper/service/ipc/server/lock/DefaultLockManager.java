/*
 * Grants and releases per-token locks requested through IpcPack messages, keeping LockItem entries
 * keyed first by the sender's skcName and then by token. tryLock and release validate the pack the
 * same way, then enter a monitor shared by every caller with the same token before touching the
 * maps. tryLock creates an entry from an object pool on first use, and release looks up only
 * entries that tryLock created for the same skcName and token. An item goes back to the pool once
 * its unlock succeeds.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.server.lock;

import android.os.Bundle;
import android.os.Parcelable;

import com.qiyukf.android.extension.util.MapUtils;
import com.qiyukf.android.extension.util.ObjectPool;
import com.qiyukf.android.extension.util.CollectionUtils;
import com.qiyukf.android.extension.util.ProcessUtils;
import com.qiyukf.android.extension.function.Provider;
import com.qiyukf.android.extension.function.TypedProvider;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcBinderInfo;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcPack;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcRoute;
import com.qiyukf.android.extension.servicekeeper.service.ipc.token.TokenWrapper;

import java.util.concurrent.ConcurrentHashMap;

public class DefaultLockManager implements LockManager {
    private static final String TAG = "c";
    /**
     * The outer key is skcName and the inner key is token; entries are created and removed only
     * while holding the token's monitor.
     */
    private final ConcurrentHashMap<String, ConcurrentHashMap<String, LockItem<String>>> locks = new ConcurrentHashMap<>();
    /**
     * Supplies pooled LockItem instances; the provider builds a new one when the pool has to
     * create it.
     */
    private final ObjectPool.Pool<LockItem<String>> lockPool = new ObjectPool.Pool<>(new Provider() {
        @Override
        public final Object get() {
            return new LockItem<>();
        }
    });

    @Override
    public final boolean tryLock(final IpcPack ipcPack) {
        final IpcRoute ipcRoute = ipcPack.getRoute();
        // The sender's identity is later passed to LockItem as the would-be owner.
        final IpcBinderInfo who = ipcRoute.getFromSKCSerial();
        final String skcName = who.getSkcName();
        if (skcName == null) {
            throw new IllegalArgumentException("[" + TAG + "]tryLock, skcName is null !");
        }
        final Parcelable parcelable = ipcPack.getContent();
        // A null content also fails this instanceof check, so it is rejected with the same
        // exception.
        if (!(parcelable instanceof TokenWrapper)) {
            throw new IllegalArgumentException("[" + TAG + "]tryLock, ipcPack content must instance of StringParcel !");
        }
        final String token = ((TokenWrapper) parcelable).getToken();
        if (ProcessUtils.isEmpty(token)) {
            throw new IllegalArgumentException("[" + TAG + "]tryLock, ipcPack content is null !");
        }
        final Bundle paramExtra = ipcRoute.getParamExtra();
        if (paramExtra == null) {
            throw new IllegalArgumentException("[" + TAG + "]tryLock, ipcPack paramExtra is null !");
        }
        // When the key is missing the value is 15000, and it is passed unchanged to
        // LockItem.tryLock.
        int ttl = paramExtra.getInt("LOCK__TTL", 15000);//锁的有效时长
        String serviceUniqueId = paramExtra.getString("LOCK__SERVICE_UNIQUE_ID");
        if (ProcessUtils.isEmpty(serviceUniqueId)) {
            throw new IllegalArgumentException("[" + TAG + "]tryLock, ipcPack paramExtra serviceUniqueId is null !");
        }
        // Builds a string from a fixed prefix plus the token and interns it, so equal tokens map
        // to one canonical object and their tryLock and release calls run one at a time; for token
        // abc, both methods synchronize on the same interned prefix_abc instance, even when the
        // calls come from different skcNames.
        synchronized (("d93165086cac17950237975e853d5116_" + String.valueOf(token)).intern()) {
            // Fetches the skcName's token map, using the provider to create an empty one on first
            // use.
            final ConcurrentHashMap<String, LockItem<String>> lockMap = MapUtils.getOrCreate(this.locks, skcName, new TypedProvider<ConcurrentHashMap<String, LockItem<String>>>() {
                @Override
                public final ConcurrentHashMap<String, LockItem<String>> get() {
                    return new ConcurrentHashMap<>();
                }
            });
            LockItem<String> lockItem = lockMap.get(token);
            // On the first request for a token, a pooled item is reset to that token and stored
            // before the lock is attempted.
            if (lockItem == null) {
                lockItem = lockPool.acquire().reset(token);
                lockMap.put(token, lockItem);
            }
            // The decision about owner, serviceUniqueId and ttl is made by LockItem.tryLock, and
            // its result is returned as is.
            return lockItem.tryLock(who, serviceUniqueId, ttl);
        }
    }

    @Override
    public final boolean release(final IpcPack ipcPack) {
        final IpcRoute ipcRoute = ipcPack.getRoute();
        final IpcBinderInfo who = ipcRoute.getFromSKCSerial();
        final String skcName = who.getSkcName();
        if (skcName == null) {
            throw new IllegalArgumentException("[" + TAG + "]release, skcName is null !");
        }
        final Parcelable parcelable = ipcPack.getContent();
        if (!(parcelable instanceof TokenWrapper)) {
            throw new IllegalArgumentException("[" + TAG + "]release, ipcPack content must instance of StringParcel !");
        }
        // The checks match tryLock except that ttl is not read, and serviceUniqueId is validated
        // before the token, which decides which exception message an invalid pack produces.
        final Bundle paramExtra = ipcRoute.getParamExtra();
        if (paramExtra == null) {
            throw new IllegalArgumentException("[" + TAG + "]release, ipcPack paramExtra is null !");
        }
        final String serviceUniqueId = paramExtra.getString("LOCK__SERVICE_UNIQUE_ID");
        if (ProcessUtils.isEmpty(serviceUniqueId)) {
            throw new IllegalArgumentException("[" + TAG + "]release, ipcPack paramExtra serviceUniqueId is null !");
        }
        final String token = ((TokenWrapper) parcelable).getToken();
        if (ProcessUtils.isEmpty(token)) {
            throw new IllegalArgumentException("[" + TAG + "]release, ipcPack content is null !");
        }
        synchronized (("d93165086cac17950237975e853d5116_" + String.valueOf(token)).intern()) {
            final ConcurrentHashMap<String, LockItem<String>> lockMap = this.locks.get(skcName);
            // Without a token map for this skcName there is nothing to release, so it reports
            // false.
            if (CollectionUtils.isEmpty(lockMap)) {
                return false;
            }
            final LockItem<String> lockItem = lockMap.get(token);
            if (lockItem == null) {
                return false;
            }
            // Only a successful unlock removes the entry and returns the item to the pool;
            // removing it first means the map never points to an item that the pool may hand out
            // again.
            if (lockItem.unlock(who, serviceUniqueId)) {
                lockMap.remove(token);
                lockPool.release(lockItem);
            }
            // The method returns true whenever an item was found for the token, whether or not
            // unlock succeeded.
            return true;
        }
    }
}
