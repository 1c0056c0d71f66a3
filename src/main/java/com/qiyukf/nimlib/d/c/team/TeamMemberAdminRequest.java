/*
 * Packs a team id followed by a member list for service 0x8, choosing the command from the admin
 * flag fixed at construction.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.PackUtil;
import com.qiyukf.nimlib.push.packet.pack.Packer;

import java.util.List;

public final class TeamMemberAdminRequest extends Request {

    private String teamId;
    private List<String> members;
    protected boolean admin;

    public TeamMemberAdminRequest(String teamId, List<String> members, boolean admin) {
        super();
        this.teamId = teamId;
        this.members = members;
        this.admin = admin;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        packet.put(teamId);
        PackUtil.packList(packet, members);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        // admin true sends command 0x10 and false sends 0x11. The packed body is the same in both
        // cases, so only this id tells them apart.
        return admin ? (byte) 0x10 : (byte) 0x11;
    }

}
