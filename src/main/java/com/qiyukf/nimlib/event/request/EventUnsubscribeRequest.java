/*
 * Packs an unsubscribe request for service 14, command 5. It holds a single Property with only the
 * event type under tag 1, taken from the EventSubscribeRequest given to the constructor.
 */
package com.qiyukf.nimlib.event.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.sdk.event.model.EventSubscribeRequest;

public final class EventUnsubscribeRequest extends Request {

    private final EventSubscribeRequest request;

    public EventUnsubscribeRequest(EventSubscribeRequest request) {
        this.request = request;
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        Property resultSegment = new Property();
        // Only the event type is read from the request; its expiry and sync flag are not sent.
        resultSegment.put(1, request.getEventType());
        requestPacket.put(resultSegment);

        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 14;
    }

    @Override
    public final byte getCommandId() {
        return 5;
    }
}
