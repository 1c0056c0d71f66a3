/*
 * Packs a name with an optional expiry for service 6, command 1. A timeout value comes first, then
 * a Property carrying the expiry and the name.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class ExpiringRequest extends Request {

    private String name;
    private long expiry;
    /**
     * Fixed at 30 with no setter, so every packet carries 30 as its leading value.
     */
    private int timeout = 30;

    public ExpiringRequest(String name, long expiry) {
        this.name = name;
        this.expiry = expiry;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        Property resultSegment = new Property();
        // Tag 7 is written only for a positive expiry, so 0 or a negative value leaves it out. Tag
        // 8 always carries the name.
        if (expiry > 0) {
            resultSegment.put(7, expiry);
        }
        resultSegment.put(8, name);
        // The timeout int is put before the Property, and swapping these two puts changes the
        // packet layout.
        requestPacket.put(timeout);
        requestPacket.put(resultSegment);
        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 1;
    }
}
