/*
 * Packs one token string as tag 0 of a single Property for service 6, command 22, the same shape
 * NameRequest uses under a different command id.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class TokenRequest extends Request {

    private String token;

    public TokenRequest(String token) {
        this.token = token;
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        Property resultSegment = new Property();
        // Tag 0 keys the token, and no other tags are written.
        resultSegment.put(0, token);
        requestPacket.put(resultSegment);
        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 22;
    }

}
