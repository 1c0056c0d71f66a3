/*
 * Packs a caller-built header Property, then a member list, then an extra string, for service 0x8
 * command 0x1. There is no explicit constructor, and all three values come from setters.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.PackUtil;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.push.packet.marshal.Property;

import java.util.List;

public final class TeamUpdateRequest extends Request {

    private Property header;

    private List<String> members;

    private String extra;

    public void setHeader(Property header) {
        this.header = header;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        // The header is written exactly as the caller built it; this class adds no keys to it.
        packet.put(header);
        PackUtil.packList(packet, members);
        packet.put(extra);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0x1;
    }

    public List<String> getMembers() {
        return members;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

}
