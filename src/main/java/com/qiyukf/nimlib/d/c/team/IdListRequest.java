/*
 * Packs a list of long ids through PackUtil.packList for service 0x8 command 0x22. The list passed
 * to the constructor is kept by reference and read only when packRequest runs.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.PackUtil;
import com.qiyukf.nimlib.push.packet.pack.Packer;

import java.util.List;

public final class IdListRequest extends Request {

    private List<Long> ids;

    public IdListRequest(List<Long> ids) {
        super();
        this.ids = ids;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        PackUtil.packList(packet, ids);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0x22;
    }

}
