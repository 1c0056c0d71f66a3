package com.qiyukf.android.extension.servicekeeper.service.ipc.binder;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Carries an optional Parcelable payload across processes together with an IpcRoute describing its
 * sender and extras. A new pack starts with an empty route, which callers fill through getRoute.
 * In the parcel the payload comes first and the route second, and writeToParcel and the Parcel
 * constructor must keep that order.
 */
public class IpcPack<Content extends Parcelable> implements Parcelable {

        @Nullable
        private Content content;
        @NonNull
        private IpcRoute route;

        /**
         * The route is created here rather than passed in, so getRoute never returns null for a
         * newly built pack.
         */
        public IpcPack(@Nullable Content content) {
            this.content = content;
            this.route = new IpcRoute();
        }

        @Nullable
        public final Content getContent() {
            return content;
        }

        @NonNull
        public final IpcRoute getRoute() {
            return route;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public String toString() {
            return "IPCPack{" +
                    "content=" + content +
                    ", ipcRoute=" + route +
                    '}';
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(content, flags);
            dest.writeParcelable(route, flags);
        }

        public IpcPack(Parcel in) {
            // The payload is loaded with this class's loader, so its concrete type must be visible
            // to that loader.
            this.content = in.readParcelable(IpcPack.class.getClassLoader());
            this.route = in.readParcelable(IpcRoute.class.getClassLoader());
        }

        public static final Creator<IpcPack> CREATOR = new Creator<IpcPack>() {
             @Override
             public IpcPack createFromParcel(Parcel in) {
                 return new IpcPack(in);
             }

             @Override
             public IpcPack[] newArray(int size) {
                 return new IpcPack[size];
             }
        };
    }
