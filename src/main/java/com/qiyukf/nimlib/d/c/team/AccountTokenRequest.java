/*
 * Packs an account and a token as two plain values, account first, for service 0x8 command 0xd. It
 * is the same layout as AccountTokenFlagRequest without the trailing flag and without getters.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class AccountTokenRequest extends Request {

    private String account;
    private String token;

    public AccountTokenRequest(String account, String token) {
        super();
        this.account = account;
        this.token = token;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        packet.put(account);
        packet.put(token);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0xd;
    }

}
