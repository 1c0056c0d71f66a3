/*
 * Holds one lock granted to an IPC caller, identified by binder info plus unique id, for a
 * millisecond time-to-live; tryLock and unlock are synchronized, and reset clears the item for
 * reuse.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.server.lock;

import com.qiyukf.android.extension.util.ObjectUtils;
import com.qiyukf.android.extension.servicekeeper.service.ipc.binder.IpcBinderInfo;

public final class LockItem<T> {
    private T value;//锁名
    private IpcBinderInfo owner;//获得锁的进程
    private String uniqueId;//锁的唯一标识
    private int ttl;//锁的有效时长

    private long lockedAt;//上锁的时间戳


    private boolean isOwner(final IpcBinderInfo who, String uniqueId) {
        return ObjectUtils.equals(this.owner, who) && ObjectUtils.equals(this.uniqueId, uniqueId);
    }

    public final synchronized boolean tryLock(final IpcBinderInfo who, String uniqueId, int ttl) {
        if (who == null) {
            return false;
        }
        // Zero ttl and lockedAt make a fresh, reset or unlocked item count as expired; e.g. ttl
        // 5000 locked at 1000 frees at 6000.
        boolean isExpired = System.currentTimeMillis() >= ((long) this.ttl) + this.lockedAt;//锁是否过期
        if (isExpired) {
            this.owner = who;
            this.uniqueId = uniqueId;
            this.ttl = ttl;
            this.lockedAt = System.currentTimeMillis();
            return true;
        }
        // An unexpired lock answers true only to its holder, without extending the deadline.
        return isOwner(who, uniqueId);
    }

    public final LockItem<T> reset(T value) {
        this.value = value;
        this.owner = null;
        this.uniqueId = null;
        this.ttl = 0;
        this.lockedAt = 0L;
        return this;
    }

    public final synchronized boolean unlock(IpcBinderInfo who, String uniqueId) {
        if (isOwner(who, uniqueId)) {
            this.owner = null;
            this.ttl = 0;
            this.lockedAt = 0L;
            return true;
        }
        // A non-owner, including a holder whose lock expired and was retaken, gets an exception
        // instead of false.
        throw new SecurityException("[LockItem]unlock fail, the lock owner[" + this.owner + ", " + this.uniqueId + "], actual[" + who + ", " + uniqueId + "]");
    }
}
