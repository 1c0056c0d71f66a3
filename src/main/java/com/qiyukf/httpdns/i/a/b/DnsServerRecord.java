/*
 * Holds one HTTPDNS server response as a JSON string, together with its network type, the IP stack
 * it was stored under, the IP stack it is used under, and a local creation timestamp. Implementing
 * Parcelable lets a record travel through Android Parcels. The Parcel constructor must read the
 * fields in exactly the order writeToParcel writes them.
 */
package com.qiyukf.httpdns.i.a.b;

import android.os.Parcel;
import android.os.Parcelable;

import com.qiyukf.httpdns.h.IpStackType;

public final class DnsServerRecord implements Parcelable {

    // 网络类型
    private String networkType;
    // HTTPDNS 下发内容，Json 字符串
    private String contentJson;
    // 存入的网络环境
    private IpStackType environment;
    // 使用的网络环境
    private IpStackType useEnvironment;

    // 记录HttpDns服务器信息的创建时间，是本地当时的时间戳
    private long createdAt;

    public DnsServerRecord(String networkType, String content, IpStackType updateEnv, IpStackType useEnv) {
        this.networkType = networkType;
        this.contentJson = content;
        this.environment = updateEnv;
        this.useEnvironment = useEnv;
        // The timestamp comes from the device clock at construction; setCreatedAt can overwrite it
        // later.
        this.createdAt = System.currentTimeMillis();
    }

    public final String getNetworkType() {
        return networkType;
    }

    public final void setNetworkType(String networkType) {
        this.networkType = networkType;
    }

    public final String getContentJson() {
        return contentJson;
    }

    public final void setContentJson(String contentJson) {
        this.contentJson = contentJson;
    }

    public final long getCreatedAt() {
        return createdAt;
    }

    public final void setCreatedAt(long time) {
        createdAt = time;
    }

    public final void setUseEnvironment(IpStackType useEnv) {
        this.useEnvironment = useEnv;
    }

    public final IpStackType getEnvironment() {
        return environment;
    }

    public final void setEnvironment(IpStackType env) {
        this.environment = env;
    }

    public final IpStackType getUseEnvironment() {
        return useEnvironment;
    }


    /**
     * Leaves all four reference fields null but still stamps createdAt with the current time.
     */
    public DnsServerRecord() {
        this(null, null, null, null);
    }

    /**
     * Reads two strings, two ints and one long, matching the write order; reading them in any
     * other order would put values into the wrong fields.
     */
    public DnsServerRecord(Parcel in) {
        networkType = in.readString();
        contentJson = in.readString();
        int tmpEnvironment = in.readInt();
        // A value of -1 becomes null, and any other value indexes IpStackType.values(); for
        // example, 1 yields the constant declared second.
        this.environment = tmpEnvironment == -1 ? null : IpStackType.values()[tmpEnvironment];
        int tmpUseEnvironment = in.readInt();
        this.useEnvironment = tmpUseEnvironment == -1 ? null : IpStackType.values()[tmpUseEnvironment];
        createdAt = in.readLong();
    }

    /**
     * Android's Parcelable machinery uses this static CREATOR to rebuild records and arrays of
     * records from a Parcel.
     */
    public static final Creator<DnsServerRecord> CREATOR = new Creator<DnsServerRecord>() {
        @Override
        public DnsServerRecord createFromParcel(Parcel in) {
            return new DnsServerRecord(in);
        }

        @Override
        public DnsServerRecord[] newArray(int size) {
            return new DnsServerRecord[size];
        }
    };

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(networkType);
        dest.writeString(contentJson);
        // writeInt cannot hold null, so a null environment is written as -1 and a non-null one as
        // its enum ordinal.
        dest.writeInt(environment == null ? -1 : environment.ordinal());
        dest.writeInt(useEnvironment == null ? -1 : useEnvironment.ordinal());
        dest.writeLong(createdAt);
    }
}
