/*
 * Sends the name as a bare string, with no Property wrapper, to service 6, command 15. The count
 * is never packed; callers only read it back through getCount.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class CountedNameRequest extends Request {

    private String name;
    private int count;

    public CountedNameRequest(String name, int count) {
        this.name = name;
        this.count = count;
    }

    public final int getCount() {
        return count;
    }

    @Override
    public final Packer packRequest() {
        return new Packer().put(name);
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 15;
    }
}
