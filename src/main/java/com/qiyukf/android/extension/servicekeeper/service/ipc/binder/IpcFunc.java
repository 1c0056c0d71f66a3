package com.qiyukf.android.extension.servicekeeper.service.ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Binder interface with one call, invoke, which takes no arguments and returns nothing. A server
 * subclasses IpcFuncStub and implements invoke, and a caller turns a received IBinder into an
 * IpcFunc with asInterface. asInterface returns the stub itself when it is in the same process and
 * otherwise wraps it in IpcFuncProxy. The proxy sends the call as TRANSACTION_invoke, and the
 * stub's onTransact checks the interface token before running invoke.
 */
public interface IpcFunc extends IInterface {

    abstract class IpcFuncStub extends Binder implements IpcFunc {

        /**
         * Both sides must use exactly this string, because the proxy writes it as the interface
         * token and enforceInterface rejects any other.
         */
        public static final String DESCRIPTOR = "com.qiyukf.android.extension.servicekeeper.service.ipc.tx.IPCFunc";
        static final int TRANSACTION_invoke = (FIRST_CALL_TRANSACTION + 0);

        public IpcFuncStub() {
            // Registering the descriptor lets queryLocalInterface return this object, so
            // in-process callers skip the proxy.
            attachInterface(this, DESCRIPTOR);
        }

        public static IpcFunc asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IpcFunc) {
                return (IpcFunc) iin;
            }
            return new IpcFuncProxy(obj);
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
                case TRANSACTION_invoke: {
                    data.enforceInterface(DESCRIPTOR);

                    invoke();
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        public static final class IpcFuncProxy implements IpcFunc {

            private IBinder remote;

            public IpcFuncProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final void invoke() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // transact returns false when the stub does not handle the code, and only then
                    // is the optional default implementation called instead.
                    boolean _status = remote.transact(TRANSACTION_invoke, data, reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().invoke();
                        return;
                    }

                    // Rethrows on this side any exception the stub reported, or returns normally
                    // after the stub's writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            public static IpcFunc sDefaultImpl;
        }

        public static IpcFunc getDefaultImpl() {
            return IpcFuncProxy.sDefaultImpl;
        }
    }

    void invoke() throws RemoteException;
}
