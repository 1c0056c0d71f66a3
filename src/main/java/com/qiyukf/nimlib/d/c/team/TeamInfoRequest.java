/*
 * Packs a team id, a member list, an intro and an avatar, strictly in that order, for service 0x8
 * command 0x5. Every value comes from setters, so callers must set them before packRequest.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.PackUtil;
import com.qiyukf.nimlib.push.packet.pack.Packer;

import java.util.List;

public final class TeamInfoRequest extends Request {

    private String teamId;
    private String intro;
    private String avatar;
    private List<String> members;

    public TeamInfoRequest() {
        super();
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        // The member list sits between the team id and the intro; reordering these puts changes
        // the layout that is sent.
        packet.put(teamId);
        PackUtil.packList(packet, members);
        packet.put(intro);
        packet.put(avatar);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0x5;
    }

    public String getTeamId() {
        return teamId;
    }

    public void setMembers(List<String> members) {
        this.members = members;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTeamId(String teamId) {
        this.teamId = teamId;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

}
