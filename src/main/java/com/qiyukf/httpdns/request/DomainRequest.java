/*
 * Carries a list of domain names plus a cache flag and an HTTPS flag so that a lookup request can
 * cross Android Parcel boundaries. writeToParcel and the Parcel constructor must handle the same
 * three fields in the same order.
 */
package com.qiyukf.httpdns.request;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class DomainRequest implements Parcelable {
    /**
     * Builds each instance through the Parcel constructor, so any field added to writeToParcel
     * must also be read there.
     */
    public static final Parcelable.Creator<DomainRequest> CREATOR = new Parcelable.Creator() {
        @Override
        public final DomainRequest createFromParcel(Parcel parcel) {
            return new DomainRequest(parcel);
        }

        @Override
        public final DomainRequest[] newArray(int size) {
            return new DomainRequest[size];
        }
    };
    private List<String> domains;
    /**
     * Only the Parcel constructor can give this a value other than false, but it is still written
     * and read so that the byte layout stays aligned.
     */
    private boolean cacheEnabled;
    private boolean useHttps;

    public DomainRequest() {
        this.cacheEnabled = false;
        this.useHttps = false;
    }

    public final List<String> getDomains() {
        return this.domains;
    }

    public final void setDomains(List<String> domains) {
        this.domains = domains;
    }

    /**
     * Returns this so the call can be chained right after construction.
     */
    public final DomainRequest setUseHttps(boolean useHttps) {
        this.useHttps = useHttps;
        return this;
    }

    public final boolean getUseHttps() {
        return this.useHttps;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeStringList(this.domains);
        // Each boolean takes one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        parcel.writeByte((byte)(this.cacheEnabled ? 1 : 0));
        parcel.writeByte((byte)(this.useHttps ? 1 : 0));
    }

    public DomainRequest(Parcel parcel) {
        this.cacheEnabled = false;
        this.useHttps = false;
        // Reads in the order writeToParcel wrote: the list, then cacheEnabled, then useHttps.
        // Swapping the two reads would mix up the flags.
        this.domains = parcel.createStringArrayList();
        this.cacheEnabled = parcel.readByte() != 0;
        this.useHttps = parcel.readByte() != 0;
    }
}
