/*
 * Packs a list of long pairs as a list of Property entries, service 0x17 command 0x9. Each pair
 * becomes one entry with its first value under key 1 and its second under key 6. PackUtil.packList
 * writes the entries in list order.
 */
package com.qiyukf.nimlib.d.c.message;

import android.util.Pair;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.PackUtil;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.push.packet.marshal.Property;

import java.util.ArrayList;
import java.util.List;

/**
 * 以 (字段1, 字段6) 数值对列表发出的请求
 */
public final class RangeListRequest extends Request {

    private final List<Pair<Long, Long>> ranges;

    public RangeListRequest(List<Pair<Long, Long>> rangeList) {
        super();
        // A null argument becomes an empty list, so packRequest and getRanges never see null. A
        // non-null list is kept by reference, not copied.
        ranges = rangeList == null ? new ArrayList<>(0) : rangeList;
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        List<Property> lists = new ArrayList<>(ranges.size());
        for (Pair<Long, Long> range : ranges) {
            Property body = new Property();
            body.put(1, range.first);
            body.put(6, range.second);
            lists.add(body);
        }
        PackUtil.packList(packet, lists);
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x17;
    }

    @Override
    public byte getCommandId() {
        return 0x9;
    }

    /**
     * Returns the stored list itself, so changes made through it show up in the next packRequest.
     */
    public List<Pair<Long, Long>> getRanges() {
        return ranges;
    }
}
