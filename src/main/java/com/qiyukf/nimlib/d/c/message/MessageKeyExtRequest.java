/*
 * Packs a request, service 0x17 command 0x10, that sends an extension string for one message
 * identified by its full key. The constructor stores the six key parts and the extension
 * unchanged. packRequest writes the key into a header Property and the extension as the only field
 * of a body Property. getMessageKey rebuilds a MessageKey from the same stored parts, so it
 * matches what was sent.
 */
package com.qiyukf.nimlib.d.c.message;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.MessageKey;

public final class MessageKeyExtRequest extends Request {

    private final SessionTypeEnum sessionType;

    private final String sessionId;

    private final String uuid;

    private final long time;

    private final long serverId;

    private final String fromAccount;

    private final String extension;

    public MessageKeyExtRequest(SessionTypeEnum sessionType, String sessionId, String uuid, long time, long serverId,
                                String fromAccount, String extension) {
        super();
        this.sessionType = sessionType;
        this.sessionId = sessionId;
        this.uuid = uuid;
        this.time = time;
        this.serverId = serverId;
        this.fromAccount = fromAccount;
        this.extension = extension;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        Property header = new Property();
        // Header keys: 0 session type, 1 session id, 11 uuid, 7 time, 12 server id, 2 sender, the
        // same keys HistoryQuery uses.
        header.put(0, sessionType.getValue());
        header.put(1, sessionId);
        header.put(11, uuid);
        header.put(7, time);
        header.put(12, serverId);
        header.put(2, fromAccount);
        packet.put(header);

        Property body = new Property();
        // Only body key 2 is set; a null extension is handed to put as is.
        body.put(2, extension);
        packet.put(body);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x17;
    }

    @Override
    public byte getCommandId() {
        return 0x10;
    }

    public MessageKey getMessageKey() {
        // A new MessageKey is created on each call rather than cached.
        return new MessageKey(sessionType, sessionId, uuid, time, serverId, fromAccount);
    }

    public String getExtension() {
        return extension;
    }
}
