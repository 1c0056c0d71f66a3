/*
 * Builds its single Property in the constructor from a team id, a long value and a flag.
 * packRequest only wraps that Property, service 0x8 command 0x1e.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.push.packet.marshal.Property;

public final class TeamFlagRequest extends Request {

    private Property body;

    public TeamFlagRequest(String teamId, Long bits, boolean flag) {
        super();
        this.body = new Property();
        body.put(0, teamId);
        // bits is a boxed Long unboxed here, so a null value throws NullPointerException during
        // construction.
        body.put(1, bits.longValue());
        // 仅在 flag 为 false 时写入字段 2
        if (!flag) {
            body.put(2, 1);
        }
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        packet.put(body);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0x1e;
    }

}
