/*
 * Mutable holder for the state of one lookup: the session id, the stack types of the server side
 * and of the device, a DnsCache config, the IPv4 and IPv6 addresses gathered so far, and a retry
 * counter. Callers fill it through setters and add methods. The list getters return the live
 * lists, so changes made through them change this object.
 */
package com.qiyukf.httpdns.request;

import android.text.TextUtils;

import com.qiyukf.httpdns.data.DnsCache;
import com.qiyukf.httpdns.h.IpStackType;

import java.util.ArrayList;
import java.util.List;

public final class LookupParams {
    private String sessionId;
    private IpStackType serverStackType;
    private IpStackType currentStackType;
    private DnsCache config;
    /**
     * Both lists are created here and never reassigned in this class, so their getters never
     * return null.
     */
    private List<String> ipv4Addresses = new ArrayList<>();
    private List<String> ipv6Addresses = new ArrayList<>();
    /**
     * Starts at 0 and only grows, by one per incrementRetryCount call.
     */
    private int retryCount = 0;


    public final void setConfig(DnsCache config) {
        this.config = config;
    }

    public final IpStackType getServerStackType() {
        return this.serverStackType;
    }

    public final List<String> getIpv4Addresses() {
        return this.ipv4Addresses;
    }

    public final List<String> getIpv6Addresses() {
        return this.ipv6Addresses;
    }

    public final int getRetryCount() {
        return this.retryCount;
    }

    public final void incrementRetryCount() {
        ++this.retryCount;
    }

    public final void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public final void setServerStackType(IpStackType serverStackType) {
        this.serverStackType = serverStackType;
    }

    public final void addIpv6Address(String ipv6Address) {
        // TextUtils.isEmpty drops null and empty strings. Duplicates are not filtered, so adding
        // the same address twice stores it twice.
        if (!TextUtils.isEmpty(ipv6Address)) {
            this.ipv6Addresses.add(ipv6Address);
        }
    }

    public final IpStackType getCurrentStackType() {
        return this.currentStackType;
    }

    /**
     * Same filtering as addIpv6Address: null or empty strings are skipped and duplicates are kept.
     */
    public final void addIpv4Address(String ipv4Address) {
        if (!TextUtils.isEmpty(ipv4Address)) {
            this.ipv4Addresses.add(ipv4Address);
        }
    }

    public final void setCurrentStackType(IpStackType currentStackType) {
        this.currentStackType = currentStackType;
    }
}
