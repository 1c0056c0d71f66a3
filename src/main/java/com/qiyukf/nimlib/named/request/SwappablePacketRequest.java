/*
 * Sends whatever Property was last handed to setPacket, wrapped in a new Packer, to service 6,
 * command 5. The request takes no constructor arguments.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class SwappablePacketRequest extends Request {

    private Property packet;

    /**
     * setPacket must run before packRequest, otherwise packet is still null when it is put.
     */
    public final void setPacket(Property packet) {
        this.packet = packet;
    }

    @Override
    public final Packer packRequest() {
        return new Packer().put(packet);
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 5;
    }
}
