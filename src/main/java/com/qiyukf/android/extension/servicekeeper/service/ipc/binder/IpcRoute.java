package com.qiyukf.android.extension.servicekeeper.service.ipc.binder;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

/**
 * Holds the routing data attached to each IpcPack: the sender's IpcBinderInfo plus two optional
 * Bundles. Only the sender info has a setter here, so both Bundles stay null unless they arrive
 * through a parcel.
 */
public class IpcRoute implements Parcelable {

    /**
     * Leaves all three fields null; the sender info is filled in later through setFromSKCSerial.
     */
    public IpcRoute() {

    }

    @Nullable
    private Bundle paramExtra;
    private IpcBinderInfo fromSKCSerial;
    @Nullable
    private Bundle receiveExtra;

    @Nullable
    public final Bundle getParamExtra() {
        return paramExtra;
    }

    /**
     * Null until setFromSKCSerial is called or the route is read from a parcel.
     */
    public final IpcBinderInfo getFromSKCSerial() {
        return fromSKCSerial;
    }

    public final void setFromSKCSerial(IpcBinderInfo fromSKCSerial) {
        this.fromSKCSerial = fromSKCSerial;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "IPCRoute{" +
                "fromSKCSerial=" + fromSKCSerial +
                ", paramExtra=" + paramExtra +
                ", receiveExtra=" + receiveExtra +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here, sender info then paramExtra then receiveExtra, must match the Parcel
        // constructor, or every field is read into the wrong slot.
        dest.writeParcelable(fromSKCSerial, flags);
        dest.writeBundle(paramExtra);
        dest.writeBundle(receiveExtra);
    }

    public IpcRoute(Parcel in) {
        this.fromSKCSerial = in.readParcelable(IpcBinderInfo.class.getClassLoader());
        this.paramExtra = in.readBundle();
        this.receiveExtra = in.readBundle();
    }

    public static final Creator<IpcRoute> CREATOR = new Creator<IpcRoute>() {
         @Override
         public IpcRoute createFromParcel(Parcel in) {
             return new IpcRoute(in);
         }

         @Override
         public IpcRoute[] newArray(int size) {
             return new IpcRoute[size];
         }
    };
}
