/*
 * Builds its Property once in the constructor from a code, a message and a status under tags 1, 2
 * and 3. packRequest then wraps that same Property in a new Packer for service 6, command 17.
 */
package com.qiyukf.nimlib.named.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class PacketRequest extends Request {

    private Property packet;

    /**
     * 构建请求封包
     */
    public PacketRequest(int resultCode, String resultMessage, String resultStatus) {
        // Built in the constructor, so repeated packRequest calls send identical content, and no
        // member of this class changes it afterwards.
        packet = new Property();
        packet.put(1, resultCode);
        packet.put(2, resultMessage);
        packet.put(3, resultStatus);
    }

    @Override
    public final Packer packRequest() {
        return new Packer().put(packet);
    }

    @Override
    public final byte getServiceId() {
        return 6;
    }

    @Override
    public final byte getCommandId() {
        return 17;
    }
}
