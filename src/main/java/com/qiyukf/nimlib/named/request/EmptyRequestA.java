/*
 * Sends a request with no body to service 6, command 26, because packRequest returns a fresh
 * Packer with nothing put into it.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class EmptyRequestA extends Request {

    @Override
    public final Packer packRequest() {
        return new Packer();
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 26;
    }
}
