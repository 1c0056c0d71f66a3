/*
 * Packs a request, service 0x17 command 0x4, about one message. The header identifies the message
 * from the MessageImpl, read only when packRequest runs, so changes to that object between
 * construction and packing are sent. The body carries a time, optional content, two 0/1 flags and,
 * when extended is set, an optional subject, body text and extras map.
 */
package com.qiyukf.nimlib.d.c.message;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.session.ExtensionHelper;
import com.qiyukf.nimlib.session.MessageHelper;
import com.qiyukf.nimlib.session.MessageImpl;

import java.util.Map;

public final class SessionQuery extends Request {

    private final MessageImpl session;

    private final long time;

    private final String content;

    private final boolean extended;

    private final boolean pinned;

    private final String subject;

    private final String body;

    private final Map<String, Object> extras;

    public SessionQuery(MessageImpl session, long time, String content, boolean extended, boolean pinned, String subject, String body, Map<String, Object> extras) {
        super();
        this.session = session;
        this.time = time;
        this.content = content;
        this.extended = extended;
        this.pinned = pinned;
        this.subject = subject;
        this.body = body;
        this.extras = extras;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        Property header = new Property();
        // The session type goes out as its decimal string, not as the number the other requests
        // here write under key 0.
        header.put(0, String.valueOf(session.getSessionType().getValue()));
        header.put(2, session.getFromAccount());
        header.put(1, MessageHelper.getSessionId(session));
        header.put(7, session.getTime());
        header.put(12, session.getServerId());
        header.put(11, session.getUuid());
        packet.put(header);

        // This local Property shadows the String field body, which is why the text below is read
        // as this.body.
        Property body = new Property();
        // Body key 2 is the constructor's time argument, separate from the message's own time in
        // header key 7.
        body.put(2, time);
        // Null content leaves key 4 out rather than writing an empty value.
        if (content != null) {
            body.put(4, content);
        }

        // Both flags are always written, as 0 when false.
        body.put(5, extended ? 1 : 0);
        body.put(6, pinned ? 1 : 0);

        // 字段 7、8、9 仅在 extended 为 true 时写入
        if (extended) {
            if (subject != null) {
                body.put(7, subject);
            }

            if (this.body != null) {
                body.put(8, this.body);
            }

            if (extras != null) {
                // ExtensionHelper.mapToString flattens the extras to one string; an empty map is
                // still written, since only null is skipped.
                body.put(9, ExtensionHelper.mapToString(extras));
            }
        }

        packet.put(body);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x17;
    }

    @Override
    public byte getCommandId() {
        return 0x4;
    }

    public MessageImpl getSession() {
        return session;
    }

    public long getTime() {
        return time;
    }

}
