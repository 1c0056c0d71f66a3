/*
 * Defines a one-way Binder interface through which clients register and unregister listener and
 * callback binders and send IpcPack messages addressed by skcName and processName. Stub is the
 * receiving side: it turns each transaction code back into a call on the abstract methods. Proxy
 * is the sending side: it writes the same arguments into a Parcel and issues a one-way transact.
 * Proxy writes and Stub reads fields in the same order, so a change to one must be matched in the
 * other. Stub.asInterface picks the in-process object or a Proxy, and a shared static defaultImpl
 * receives calls that transact reports as unhandled.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPCServer extends IInterface {

    public static abstract class Stub extends Binder implements IPCServer {
        public Stub() {
            // Registers this object under the descriptor so that queryLocalInterface on this
            // binder returns it, which lets asInterface skip the Proxy for callers in the same
            // process.
            attachInterface(this, "com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
        }

        /**
         * A null binder yields null rather than a Proxy around nothing.
         */
        public static IPCServer asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
            // A local object registered under the descriptor is returned directly, so in-process
            // calls run without parceling.
            if (iin != null && (iin instanceof IPCServer)) {
                return (IPCServer) iin;
            }
            // Any other binder, typically one from another process, is wrapped so that each call
            // becomes a transact.
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // These are declared once and reused across cases, since each case fills only the
            // values its transaction carries.
            IpcBinderInfo binderInfo;
            ClientBinderWrapper binderWrapper;
            IpcPack pack;
            switch (code) {
                case 1:
                    // enforceInterface checks the token that Proxy wrote first and throws if it
                    // differs, before any argument is read.
                    data.enforceInterface("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    // Nullable parcelables arrive as an int flag, followed by the body only when
                    // the flag is nonzero; for example, Proxy.registerListener(null, w, c) writes
                    // 0, 1, w's fields, then c's binder, so here binderInfo becomes null and the
                    // wrapper is rebuilt from the parcel.
                    if (data.readInt() != 0) {
                        binderInfo = IpcBinderInfo.CREATOR.createFromParcel(data);
                    } else {
                        binderInfo = null;
                    }
                    if (data.readInt() != 0) {
                        binderWrapper = ClientBinderWrapper.CREATOR.createFromParcel(data);
                    } else {
                        binderWrapper = null;
                    }
                    // The callback comes last as a raw binder and is wrapped through
                    // IpcFuncStub.asInterface; no reply is written because Proxy sends with
                    // FLAG_ONEWAY.
                    registerListener(binderInfo, binderWrapper, IpcFunc.IpcFuncStub.asInterface(data.readStrongBinder()));
                    return true;
                case 2:
                    data.enforceInterface("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    if (data.readInt() != 0) {
                        binderInfo = IpcBinderInfo.CREATOR.createFromParcel(data);
                    } else {
                        binderInfo = null;
                    }
                    if (data.readInt() != 0) {
                        binderWrapper = ClientBinderWrapper.CREATOR.createFromParcel(data);
                    } else {
                        binderWrapper = null;
                    }
                    // Reads the same layout as case 1; only the target method differs.
                    unregisterListener(binderInfo, binderWrapper, IpcFunc.IpcFuncStub.asInterface(data.readStrongBinder()));
                    return true;
                case 3:
                    data.enforceInterface("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    // The read order is skcName, processName, then the flagged pack, matching what
                    // Proxy.sendTo writes.
                    String skcName = data.readString();
                    String processName = data.readString();
                    if (data.readInt() != 0) {
                        pack = IpcPack.CREATOR.createFromParcel(data);
                    } else {
                        pack = null;
                    }
                    sendTo(skcName, processName, pack);
                    return true;
                case 4:
                    data.enforceInterface("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    if (data.readInt() != 0) {
                        pack = IpcPack.CREATOR.createFromParcel(data);
                    } else {
                        pack = null;
                    }
                    // The callback here is decoded as IpcFuncB rather than IpcFunc, so the binder
                    // sent for codes 4 and 5 must implement that interface.
                    registerCallback(pack, IpcFuncB.IpcFuncBStub.asInterface(data.readStrongBinder()));
                    return true;
                case 5:
                    data.enforceInterface("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    if (data.readInt() != 0) {
                        pack = IpcPack.CREATOR.createFromParcel(data);
                    } else {
                        pack = null;
                    }
                    unregisterCallback(pack, IpcFuncB.IpcFuncBStub.asInterface(data.readStrongBinder()));
                    return true;
                // Answers the framework's interface-descriptor query with the same descriptor
                // string that the transactions enforce.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    return true;
                default:
                    // Codes this interface does not define fall through to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static final class Proxy implements IPCServer {

            /**
             * The binder of the other side; every method below is a transact on it.
             */
            private IBinder remote;

            /**
             * A shared static fallback read through Stub.getDefaultImpl; it stays null unless some
             * code assigns it, in which case the fallback branches below do nothing.
             */
            public static IPCServer defaultImpl;

            public Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void registerListener(IpcBinderInfo binderInfo, ClientBinderWrapper binder, IpcFunc callback) throws RemoteException {
                // Only a data parcel is obtained, because one-way calls pass null as the reply and
                // nothing comes back.
                Parcel _data = Parcel.obtain();
                try {
                    // The token must come first, since Stub.onTransact enforces it before reading
                    // any argument.
                    _data.writeInterfaceToken("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    if (binderInfo != null) {
                        _data.writeInt(1);
                        binderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (binder != null) {
                        _data.writeInt(1);
                        binder.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // A null callback is sent as a null binder.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // With FLAG_ONEWAY, transact returns without waiting for Stub to run; only
                    // when it returns false and a default implementation is set is the same call
                    // repeated on that implementation.
                    if (!this.remote.transact(1, _data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerListener(binderInfo, binder, callback);
                    }
                } finally {
                    // Recycling in finally returns the parcel to the pool even when writing or
                    // transact throws.
                    _data.recycle();
                }
            }

            @Override
            public final void unregisterListener(IpcBinderInfo binderInfo, ClientBinderWrapper binder, IpcFunc func) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    if (binderInfo != null) {
                        _data.writeInt(1);
                        binderInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    if (binder != null) {
                        _data.writeInt(1);
                        binder.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(func != null ? func.asBinder() : null);
                    // Transaction code 2 must stay in step with the unregisterListener case in
                    // Stub.onTransact.
                    if (!this.remote.transact(2, _data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterListener(binderInfo, binder, func);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void sendTo(String skcName, String processName, IpcPack pack) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    _data.writeString(skcName);
                    _data.writeString(processName);
                    if (pack != null) {
                        _data.writeInt(1);
                        pack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The strings are written before the pack flag, the order that case 3 reads
                    // them.
                    if (!this.remote.transact(3, _data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendTo(skcName, processName, pack);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void registerCallback(IpcPack pack, IpcFuncB callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    if (pack != null) {
                        _data.writeInt(1);
                        pack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 4 pairs with the registerCallback case, which decodes the binder as
                    // IpcFuncB.
                    if (!this.remote.transact(4, _data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().registerCallback(pack, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }

            @Override
            public final void unregisterCallback(IpcPack pack, IpcFuncB callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCServer");
                    if (pack != null) {
                        _data.writeInt(1);
                        pack.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Code 5 pairs with the unregisterCallback case in Stub.onTransact.
                    if (!this.remote.transact(5, _data, null, FLAG_ONEWAY) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unregisterCallback(pack, callback);
                    }
                } finally {
                    _data.recycle();
                }
            }
        }

        /**
         * Exposes the fallback that every Proxy method consults after a false transact.
         */
        public static IPCServer getDefaultImpl() {
            return Proxy.defaultImpl;
        }
    }

    /**
     * Each method is sent one-way, so callers get no result and no exception thrown inside the
     * receiving implementation.
     */
    void registerListener(IpcBinderInfo ipcBinderInfo, ClientBinderWrapper clientBinderWrapper, IpcFunc ipcFunc) throws RemoteException;

    void unregisterListener(IpcBinderInfo ipcBinderInfo, ClientBinderWrapper clientBinderWrapper, IpcFunc ipcFunc) throws RemoteException;

    void sendTo(String skcName, String processName, IpcPack ipcPack) throws RemoteException;

    void registerCallback(IpcPack ipcPack, IpcFuncB ipcFuncB) throws RemoteException;

    void unregisterCallback(IpcPack ipcPack, IpcFuncB ipcFuncB) throws RemoteException;
}
