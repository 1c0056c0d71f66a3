/*
 * Packs a name as a bare string followed by a Property holding a flag and a tag, for service 6,
 * command 4. The one-argument constructor defaults to flag false and an empty tag.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class TaggedNameRequest extends Request {

    private String name;
    private boolean flag;
    private String tag;

    public TaggedNameRequest(String name) {
        this(name, false, "");
    }

    public TaggedNameRequest(String name, boolean flag, String tag) {
        this.name = name;
        this.flag = flag;
        // A null tag is stored as "", so tag 2 always receives a string.
        this.tag = tag != null ? tag : "";
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        // The name is put before the Property, and the flag is sent under tag 1 as 1 or 0.
        requestPacket.put(name);
        Property resultSegment = new Property();
        resultSegment.put(1, (flag ? 1 : 0));
        resultSegment.put(2, tag);
        requestPacket.put(resultSegment);
        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 4;
    }

}
