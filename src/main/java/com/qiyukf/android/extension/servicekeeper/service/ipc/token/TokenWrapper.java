/*
 * Parcelable holder for a single token string passed between processes.
 */
package com.qiyukf.android.extension.servicekeeper.service.ipc.token;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * token传递包装类
 */
public final class TokenWrapper implements Parcelable {

    /**
     * Set only by the Parcel constructor, so it is null when a null string was written.
     */
    private String token;

    public final String getToken() {
        return token;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        // The only field written, and the Parcel constructor reads it back the same way.
        dest.writeString(token);
    }

    public TokenWrapper(Parcel in) {
        token = in.readString();
    }

    public static final Creator<TokenWrapper> CREATOR = new Creator<TokenWrapper>() {
        @Override
        public final TokenWrapper createFromParcel(Parcel in) {
            return new TokenWrapper(in);
        }

        @Override
        public final TokenWrapper[] newArray(int size) {
            return new TokenWrapper[size];
        }
    };
}
