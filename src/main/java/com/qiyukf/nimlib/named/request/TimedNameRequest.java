/*
 * Builds its Property once in the constructor: the name goes under tag 1, and a positive duration
 * goes under tag 3. packRequest wraps it for service 6, command 18, while getName returns the name
 * kept separately.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class TimedNameRequest extends Request {

    private String name;
    private Property payload;

    public TimedNameRequest(String name, long duration) {
        payload = new Property();
        payload.put(1, name);
        // A duration of 0 or less leaves tag 3 out. For example, (name, 0) sends only tag 1.
        if (duration > 0) {
            payload.put(3, duration);
        }
        this.name = name;
    }

    public final String getName() {
        return name;
    }

    @Override
    public final Packer packRequest() {
        return new Packer().put(payload);
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 18;
    }
}
