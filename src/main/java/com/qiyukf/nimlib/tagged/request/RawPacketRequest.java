/*
 * Sends a caller-built Property as-is for service 12, command 3. It keeps a reference, so
 * getPacket returns the same object that packRequest puts into a fresh Packer.
 */
package com.qiyukf.nimlib.tagged.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class RawPacketRequest extends Request {

    private Property packet;

    public RawPacketRequest(Property packet) {
        this.packet = packet;
    }

    public final Property getPacket() {
        return packet;
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        // Because only a reference is held, any change the caller makes to that Property before
        // packing shows up in the packet.
        requestPacket.put(packet);
        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 12;
    }

    @Override
    public final byte getCommandId() {
        return 3;
    }

}
