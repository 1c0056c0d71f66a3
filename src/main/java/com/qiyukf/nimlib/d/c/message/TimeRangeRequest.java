/*
 * Packs one body Property for service 0x17 command 0xa: a minimum time under key 1, a maximum time
 * under key 6 and a uuid under key 4, with no header Property.
 */
package com.qiyukf.nimlib.d.c.message;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.push.packet.marshal.Property;

public final class TimeRangeRequest extends Request {

    /**
     * Only the constructor sets these three fields, and there are no setters, so a request's
     * window cannot change after creation.
     */
    private long minTime;

    private long maxTime;

    private String uuid;

    public TimeRangeRequest(long minTime, long maxTime, String uuid) {
        super();
        this.minTime = minTime;
        this.maxTime = maxTime;
        this.uuid = uuid;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        Property body = new Property();
        body.put(1, minTime);
        body.put(6, maxTime);
        body.put(4, uuid);
        packet.put(body);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x17;
    }

    @Override
    public byte getCommandId() {
        return 0xa;
    }

}
