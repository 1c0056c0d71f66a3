/*
 * Builds the request, service 0x17 command 0x1, that asks the server for a page of message history
 * around an anchor message. The constructor copies every value it needs out of the anchor
 * MessageImpl once, as primitives, strings and an enum, so later changes to that object do not
 * reach the packet. packRequest then writes a header Property naming the thread root and a body
 * Property holding the time window, the anchor server id, the limit and the direction.
 */
package com.qiyukf.nimlib.d.c.message;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.nimlib.sdk.msg.model.MsgThreadOption;
import com.qiyukf.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qiyukf.nimlib.session.MessageHelper;
import com.qiyukf.nimlib.session.MessageImpl;
import com.qiyukf.nimlib.util.TimeUtil;

/**
 * 向服务器查询消息历史记录(客户端发到服务器)
 */
public final class HistoryQuery extends Request {

    private final String fromAccount;
    private final String sessionId;
    private final SessionTypeEnum sessionType;
    private final long time;

    private final long serverId;
    private final long beginTime;
    private final long endTime;
    private final int limit;
    private final boolean reverse;
    private final boolean queryNew;

    private final String uuid;

    private final long threadServerId;

    public HistoryQuery(MessageImpl session, long begin, long end, int limitSize, QueryDirectionEnum direction,
                        boolean reverse) {
        // 根消息直接取自身字段，否则取其所属 thread 根消息的字段
        if (session.isThread()) {
            this.fromAccount = session.getFromAccount();
            this.sessionId = MessageHelper.getSessionId(session);
            this.time = session.getTime();
            this.threadServerId = session.getServerId();
            this.uuid = session.getUuid();
        } else {
            MsgThreadOption threadOption = session.getThreadOption();
            this.fromAccount = threadOption.getThreadMsgFromAccount();
            this.sessionId = threadOption.getThreadMsgToAccount();
            this.time = threadOption.getThreadMsgTime();
            this.threadServerId = threadOption.getThreadMsgIdServer();
            this.uuid = threadOption.getThreadMsgIdClient();
        }
        this.sessionType = session.getSessionType();
        // serverId always comes from the anchor itself, even when the header fields come from its
        // thread root, so the body anchors on this message.
        this.serverId = session.getServerId();
        this.limit = limitSize;
        // Only QUERY_NEW counts as forward; any other direction, null included, takes the
        // older-history branch.
        this.queryNew = direction == QueryDirectionEnum.QUERY_NEW;
        // The anchor's own time replaces one end of the window: forward queries start at it and
        // ignore begin, backward ones end at it and ignore end. Example: anchor time 5000, begin
        // 100, end 0 and QUERY_NEW give beginTime 5000 and endTime 0, which packRequest then
        // widens.
        this.beginTime = this.queryNew ? session.getTime() : begin;
        this.endTime = this.queryNew ? end : session.getTime();
        this.reverse = reverse;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        Property header = new Property();
        header.put(0, sessionType.getValue());
        header.put(2, fromAccount);
        header.put(1, sessionId);
        header.put(7, time);
        header.put(12, threadServerId);
        header.put(11, uuid);
        packet.put(header);

        Property body = new Property();
        body.put(1, beginTime);
        // 未指定结束时间时取当前时间后一小时
        body.put(2, endTime <= 0 ? TimeUtil.now() + 3600000L : endTime);
        body.put(3, serverId);
        body.put(4, limit);
        // Direction goes out as 1 for forward and 0 otherwise.
        body.put(5, queryNew ? 1 : 0);
        packet.put(body);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x17;
    }

    @Override
    public byte getCommandId() {
        return 0x1;
    }

    /**
     * reverse is never written by packRequest; this getter is the only way it leaves the request.
     */
    public boolean isReverse() {
        return reverse;
    }
}
