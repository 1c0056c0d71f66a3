/*
 * Packs a subscription request for one event type, optionally followed by a list of topics.
 * Whether topics were given also picks the command id under service 14: 6 with a list and 7
 * without.
 */
package com.qiyukf.nimlib.event.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.List;

public final class EventSubscribeWithTopicsRequest extends Request {

    private final EventSubscribeRequest subscribeRequest;

    /**
     * May be null. When it is, no string list is packed and getCommandId returns 7.
     */
    private List<String> topics;

    public EventSubscribeWithTopicsRequest(EventSubscribeRequest request, List<String> topics) {
        this.subscribeRequest = request;
        this.topics = topics;
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        Property resultSegment = new Property();
        resultSegment.put(1, subscribeRequest.getEventType());
        requestPacket.put(resultSegment);

        // Only null skips the list. An empty but non-null list is still written and keeps command
        // 6.
        if (topics != null) {
            PackHelper.putStringList(requestPacket, topics);
        }


        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 14;
    }

    @Override
    public final byte getCommandId() {
        if (topics == null) {
            return 7;
        } else {
            return 6;
        }
    }

}
