/*
 * Packs one account string, set through setAccount, for service 0x8 command 0x9. It matches
 * AccountOnlyRequest except for that command id.
 */
package com.qiyukf.nimlib.d.c.team;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class SingleAccountRequest extends Request {

    private String account;

    public SingleAccountRequest() {
        super();
    }

    @Override
    public Packer packRequest() {
        return new Packer().put(account);
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0x9;
    }

    public void setAccount(String account) {
        this.account = account;
    }

}
