/*
 * Builds the packet that publishes one event. The constructor wraps the caller's Event in a
 * PublishedEvent. packRequest stamps publisher info onto it and writes its fields into a single
 * tagged Property, sent to service 14, command 1. getEventInfo returns that same PublishedEvent,
 * so after packRequest has run it also carries the publisher info.
 */
package com.qiyukf.nimlib.event.request;

import android.text.TextUtils;

import com.qiyukf.nimlib.event.PublishedEvent;
import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.sdk.event.model.Event;
import com.qiyukf.nimlib.util.PublisherUtil;

public final class EventPublishRequest extends Request {

    private PublishedEvent eventInfo;

    public EventPublishRequest(Event event) {
        eventInfo = new PublishedEvent(event);
    }

    public final PublishedEvent getEventInfo() {
        return eventInfo;
    }

    @Override
    public final Packer packRequest() {
        // Publisher info is set here at pack time, so each call to packRequest overwrites it on
        // eventInfo before any field is written.
        eventInfo.setPublisherInfo(PublisherUtil.getPublisherInfo());
        Packer requestPacket = new Packer();
        Property resultSegment = new Property();
        resultSegment.put(1, eventInfo.getEventType());
        resultSegment.put(2, eventInfo.getEventValue());
        resultSegment.put(3, eventInfo.getEventId());
        String config = eventInfo.getConfig();
        // When config is null or empty, tag 4 is left out entirely rather than sent as an empty
        // string.
        if (!TextUtils.isEmpty(config)) {
            resultSegment.put(4, config);
        }
        resultSegment.put(5, eventInfo.getExpiry());
        // 1: broadcast to online clients only, 2: broadcast to all clients
        resultSegment.put(6, eventInfo.isBroadcastOnlineOnly() ? 1 : 2);
        // Booleans are sent as ints: true becomes 1 and false becomes 0.
        resultSegment.put(7, eventInfo.isSyncSelfEnable() ? 1 : 0);

        requestPacket.put(resultSegment);

        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 14;
    }

    @Override
    public final byte getCommandId() {
        return 1;
    }
}
