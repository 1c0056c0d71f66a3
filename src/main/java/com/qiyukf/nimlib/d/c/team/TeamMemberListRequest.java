/*
 * Packs a team id and then a member list, through PackUtil.packList, for service 0x8 command 0x21.
 * Both values come from the constructor, and the list is held by reference, so changes to it
 * before packing are sent.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.PackUtil;
import com.qiyukf.nimlib.push.packet.pack.Packer;

import java.util.List;

public final class TeamMemberListRequest extends Request {

    private List<String> members;
    private String teamId;

    public TeamMemberListRequest(String teamId, List<String> members) {
        super();
        this.teamId = teamId;
        this.members = members;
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
        return 0x21;
    }

    public String getTeamId() {
        return teamId;
    }
}
