/*
 * Packs one string for service 6, command 24, as tag 1 of a single Property. The name is the only
 * field sent.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class KeyRequest extends Request {

    private String name;

    public KeyRequest(String name) {
        this.name = name;
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        Property resultSegment = new Property();
        // Tag 1 keys the name here, whereas NameRequest and TokenRequest put their string under
        // tag 0.
        resultSegment.put(1, name);
        requestPacket.put(resultSegment);
        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 24;
    }
}
