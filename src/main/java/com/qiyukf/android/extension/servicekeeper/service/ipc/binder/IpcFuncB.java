/*
 * Carries one boolean across processes through a single Binder call, setEnabled. asInterface turns
 * an IBinder into an IpcFuncB: it returns the local object if one is attached under DESCRIPTOR,
 * and otherwise wraps the binder in a proxy. The proxy writes the interface token and the flag
 * into a Parcel and transacts. The stub's onTransact then checks the token, rebuilds the flag and
 * calls the subclass's setEnabled. Both sides must use the same DESCRIPTOR and transaction code.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IpcFuncB extends IInterface {
    abstract class IpcFuncBStub extends Binder implements IpcFuncB {
        /**
         * Token written by the proxy and checked by enforceInterface; a mismatch makes the
         * receiving side reject the call.
         */
        public static final String DESCRIPTOR = "com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCFuncB";
        /**
         * The proxy and onTransact select the call by this number, so both must read the same
         * constant.
         */
        static final int TRANSACTION_setEnabled = (FIRST_CALL_TRANSACTION + 0);

        public static IpcFuncB asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // Returns an object only when an interface was attached under this descriptor in the
            // same process; otherwise a proxy is built.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IpcFuncB))) {
                return ((IpcFuncB) iin);
            }
            return new IpcFuncB.IpcFuncBStub.IpcFuncBProxy(obj);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_setEnabled: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean enabled;
                    // Any nonzero int is true, matching the proxy's encoding of true as 1 and
                    // false as 0.
                    enabled = (0 != data.readInt());
                    this.setEnabled(enabled);
                    // Writes the no-exception header that the proxy's readException consumes.
                    reply.writeNoException();
                    return true;
                }
            }
            // Other codes go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        public static IpcFuncB getDefaultImpl() {
            return IpcFuncBProxy.sDefaultImpl;
        }

        public static final class IpcFuncBProxy implements IpcFuncB {
            public IpcFuncBProxy(IBinder remote) {
                this.remote = remote;
            }

            private IBinder remote;

            @Override
            public final void setEnabled(boolean enabled) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(((enabled) ? (1) : (0)));
                    // Synchronous call with flags 0, so it waits for the reply; a false result
                    // falls back to sDefaultImpl when one is set.
                    boolean _status = remote.transact(TRANSACTION_setEnabled, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setEnabled(enabled);
                        return;
                    }
                    // Rethrows an exception the remote side wrote into the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            /**
             * Fallback used when transact returns false; null unless assigned.
             */
            public static IpcFuncB sDefaultImpl;
        }
    }

    void setEnabled(boolean enabled) throws RemoteException;
}
