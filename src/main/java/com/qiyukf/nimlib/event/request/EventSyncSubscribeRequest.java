/*
 * Packs a subscription for one event type followed by a topic list, in one of two forms chosen by
 * withExpiry. With it, the Property also carries the expiry and the sync-current-value flag, and
 * the command id is 3. Without it, only the event type goes in and the command id is 4.
 */
package com.qiyukf.nimlib.event.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.sdk.event.model.EventSubscribeRequest;

import java.util.List;

public final class EventSyncSubscribeRequest extends Request {

    private final EventSubscribeRequest subscribeRequest;

    private final List<String> topics;

    private final boolean withExpiry;

    public EventSyncSubscribeRequest(EventSubscribeRequest request, List<String> topics, boolean withExpiry) {
        this.subscribeRequest = request;
        this.topics = topics;
        this.withExpiry = withExpiry;
    }

    @Override
    public final Packer packRequest() {
        Packer requestPacket = new Packer();
        Property resultSegment = new Property();
        resultSegment.put(1, subscribeRequest.getEventType());
        // Tags 2 and 3 appear only in the withExpiry form, and isSyncCurrentValue is sent as 1 or
        // 0.
        if (withExpiry) {
            resultSegment.put(2, subscribeRequest.getExpiry());
            resultSegment.put(3, subscribeRequest.isSyncCurrentValue() ? 1 : 0);
        }
        requestPacket.put(resultSegment);

        // The topic list follows the Property in both forms, whatever withExpiry is.
        PackHelper.putStringList(requestPacket, topics);

        return requestPacket;
    }

    @Override
    public final byte getServiceId() {
        return 14;
    }

    @Override
    public final byte getCommandId() {
        // For example, withExpiry true gives command 3 and false gives 4, so the packet shape
        // built above always matches the command chosen here.
        return withExpiry ? (byte) 3 : (byte) 4;
    }

}
