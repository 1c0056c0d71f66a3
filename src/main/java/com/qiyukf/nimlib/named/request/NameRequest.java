/*
 * Packs one string as tag 0 of a single Property for service 6, command 25. The packet shape
 * matches TokenRequest and differs only in the command id.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class NameRequest extends Request {

    private String name;

    public NameRequest(String name) {
        this.name = name;
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        Property resultSegment = new Property();
        // Tag 0, not tag 1 as in KeyRequest, keys the name here.
        resultSegment.put(0, name);
        requestPacket.put(resultSegment);
        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 25;
    }
}
