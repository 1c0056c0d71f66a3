/*
 * Packs a team id and then a member list for service 0x8 command 0x6. It uses the same layout as
 * TeamMemberListRequest but is filled through setters, and it returns both values through getters.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.PackUtil;
import com.qiyukf.nimlib.push.packet.pack.Packer;

import java.util.List;

public final class TeamMemberSetRequest extends Request {

    private List<String> members;

    private String teamId;

    public TeamMemberSetRequest() {
        super();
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
        return 0x6;
    }

    public String getTeamId() {
        return teamId;
    }

    /**
     * Returns the stored list itself, the same one packRequest will write.
     */
    public List<String> getMembers() {
        return members;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

}
