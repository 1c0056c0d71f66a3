/*
 * Packs three bare values in order (key, type byte, then value) with no Property wrapper, for
 * service 12, command 1. getKey and getType expose the first two, but value cannot be read back.
 */
package com.qiyukf.nimlib.tagged.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class TypedStringRequest extends Request {

    private String key;
    private byte type;
    private String value;

    public TypedStringRequest(String key, byte type, String value) {
        this.key = key;
        this.type = type;
        this.value = value;
    }

    public final String getKey() {
        return key;
    }

    public final byte getType() {
        return type;
    }

    @Override
    public final Packer packRequest() {
        Packer packet = new Packer();
        packet.put(key);
        // The type byte sits between the two strings, and reordering these puts changes the packet
        // layout.
        packet.put(type);
        packet.put(value);
        return packet;
    }

    @Override
    public final byte getServiceId() {
        return 12;
    }

    @Override
    public final byte getCommandId() {
        return 1;
    }

}
