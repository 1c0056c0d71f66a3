/*
 * Packs an account, a token and an on/off flag as three plain values for service 0x8 command 0x19.
 * The constructor fixes all three, and the getters return them unchanged.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class AccountTokenFlagRequest extends Request {

    private String account;
    private String token;
    private boolean enabled;

    public AccountTokenFlagRequest(String account, String token, boolean enable) {
        super();
        this.account = account;
        this.token = token;
        this.enabled = enable;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        packet.put(account);
        packet.put(token);
        // The flag is sent as int 1 or 0, not as a boolean.
        packet.put(this.enabled ? 1 : 0);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0x19;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
