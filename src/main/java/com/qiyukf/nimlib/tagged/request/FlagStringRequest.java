/*
 * Packs a key as a bare string followed by a Property holding one boolean, for service 12, command
 * 2. getKey and getFlag return the constructor's values unchanged.
 */
package com.qiyukf.nimlib.tagged.request;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.marshal.Property;
import com.qiyukf.nimlib.push.packet.pack.Packer;

public final class FlagStringRequest extends Request {

    private String key;
    private boolean flag;

    public FlagStringRequest(String key, boolean flag) {
        this.key = key;
        this.flag = flag;
    }

    public final String getKey() {
        return key;
    }

    public final boolean getFlag() {
        return flag;
    }

    @Override
    public final Packer packRequest() {
        Packer packet = new Packer();
        // The key goes first, then the Property. The flag sits under tag 1 as 1 for true and 0 for
        // false, the same layout as TaggedNameRequest minus its tag 2.
        packet.put(key);
        Property segment= new Property();
        segment.put(1, (flag ? 1 : 0));
        packet.put(segment);
        return packet;
    }

    @Override
    public final byte getServiceId() {
        return 12;
    }

    @Override
    public final byte getCommandId() {
        return 2;
    }

}
