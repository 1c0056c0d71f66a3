/*
 * Delivers a package name and an optional IpcPack to another process through one one-way Binder
 * call. Because the stub registers itself under DESCRIPTOR, asInterface returns it directly in the
 * same process and wraps a proxy around any other binder. The proxy writes the token, the string,
 * a presence flag and the pack, then sends them with FLAG_ONEWAY. The caller therefore does not
 * wait and receives no reply or remote exception. onTransact reads the fields back in the same
 * order and passes them to the subclass's dispatch.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IpcReceiver extends IInterface {

    abstract class IpcReceiverStub extends Binder implements IpcReceiver {

        private static final String DESCRIPTOR = "com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCClient";
        private static final int TRANSACTION_dispatch = (FIRST_CALL_TRANSACTION + 0);

        public IpcReceiverStub() {
            // This registration is what lets queryLocalInterface in asInterface find this object.
            attachInterface(this, DESCRIPTOR);
        }

        public static IpcReceiver asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IpcReceiver) {
                return (IpcReceiver) iin;
            }
            return new IpcReceiverProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_dispatch: {
                    data.enforceInterface(DESCRIPTOR);

                    String pkg = data.readString();
                    IpcPack ipcPack;
                    // A 0 flag means the proxy sent null; any other value means IpcPack.CREATOR
                    // must read the pack's fields that follow.
                    if ((0 != data.readInt())) {
                        ipcPack = IpcPack.CREATOR.createFromParcel(data);
                    } else {
                        ipcPack = null;
                    }

                    dispatch(pkg, ipcPack);
                    // Writes nothing to reply, since the call is one-way and the proxy passes null
                    // for the reply.
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static final class IpcReceiverProxy implements IpcReceiver {

            private IBinder remote;

            public IpcReceiverProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final void dispatch(String pkg, IpcPack ipcPack) throws RemoteException {
                Parcel data = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    data.writeString(pkg);

                    // The int before the pack lets the receiver tell null from a written pack; the
                    // order token, string, flag, pack must match onTransact.
                    if ((ipcPack != null)) {
                        data.writeInt(1);
                        ipcPack.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // Returns without waiting for the remote dispatch to run; a false result falls
                    // back to sDefaultImpl when it is set.
                    boolean _status = remote.transact(TRANSACTION_dispatch, data, null, FLAG_ONEWAY);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().dispatch(pkg, ipcPack);
                    }
                } finally {
                    // Only the request parcel exists to recycle, because no reply is read.
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            public static IpcReceiver sDefaultImpl;
        }

        public static IpcReceiver getDefaultImpl() {
            return IpcReceiverProxy.sDefaultImpl;
        }
    }

    void dispatch(String pkg, IpcPack ipcPack) throws RemoteException;
}
