/*
 * Packs an account string followed by a long time, in that order, for service 0x8 command 0xb;
 * both values arrive through setters.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class AccountTimeRequest extends Request {

    private String account;
    private long time;

    public AccountTimeRequest() {
        super();
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        packet.put(account);
        // time stays 0 if setTime was never called.
        packet.put(time);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0xb;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
