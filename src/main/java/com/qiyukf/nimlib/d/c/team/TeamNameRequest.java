/*
 * Packs one name string, supplied through setName, as the only value for service 0x8 command 0xc.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class TeamNameRequest extends Request {

    private String name;

    public TeamNameRequest() {
        super();
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        packet.put(name);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0xc;
    }

    public void setName(String name) {
        this.name = name;
    }

}
