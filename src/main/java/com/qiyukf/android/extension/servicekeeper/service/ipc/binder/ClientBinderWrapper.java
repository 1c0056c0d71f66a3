/*
 * Pairs a client's IBinder with its IpcBinderInfo so the pair can cross processes as a Parcelable,
 * with the binder standing for the client on the server side. Equality and hashing look only at
 * the IpcBinderInfo, so two wrappers with different binders but equal info count as the same
 * client. writeToParcel and the Parcel constructor write and read the fields in the same order,
 * info first and then binder, and must be changed together.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.binder;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import com.qiyukf.android.extension.util.ObjectUtils;

import java.util.Arrays;

/**
 * Server端接收的Client端Binder, 相当于Client的id
 */
public final class ClientBinderWrapper implements Parcelable {

    @NonNull
    private IBinder binder;
    /**
     * Sole input to equals and hashCode; the binder plays no part in either.
     */
    private IpcBinderInfo skcSerial;

    public ClientBinderWrapper(IpcBinderInfo skcSerial, @NonNull IBinder binder) {
        this.skcSerial = skcSerial;
        this.binder = binder;
    }

    @NonNull
    public final IBinder getBinder() {
        return binder;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        ClientBinderWrapper that = (ClientBinderWrapper) o;
        return ObjectUtils.equals(skcSerial, that.skcSerial);
    }

    @Override
    public final int hashCode() {
        // Hashes a one-element array so the result agrees with equals, which compares only
        // skcSerial; a null skcSerial gives 31.
        return Arrays.hashCode(new Object[]{skcSerial});
    }

    @Override
    public final String toString() {
        return "ClientBinderWrapper{" +
                "skcSerial=" + skcSerial +
                ", binder=" + binder +
                '}';
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(skcSerial, flags);
        dest.writeStrongBinder(binder);
    }

    public ClientBinderWrapper(Parcel in) {
        skcSerial = in.readParcelable(IpcBinderInfo.class.getClassLoader());
        binder = in.readStrongBinder();
    }

    public static final Creator<ClientBinderWrapper> CREATOR = new Creator<ClientBinderWrapper>() {
        @Override
        public final ClientBinderWrapper createFromParcel(Parcel in) {
            return new ClientBinderWrapper(in);
        }

        @Override
        public final ClientBinderWrapper[] newArray(int size) {
            return new ClientBinderWrapper[size];
        }
    };
}
