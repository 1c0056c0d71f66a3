/*
 * Same conversion and layout as PairsBatchRequest, under command 0x1c. Each string-long pair
 * becomes a Property with keys 0 and 1, packed after an int count.
 */
package com.qiyukf.nimlib.d.c.team;

import android.util.Pair;

import com.qiyukf.nimlib.protocol.request.Request;
import com.qiyukf.nimlib.push.packet.pack.Packer;
import com.qiyukf.nimlib.push.packet.marshal.Property;

import java.util.ArrayList;
import java.util.List;

public final class PairsRequest extends Request {

    private List<Property> entries;

    public PairsRequest(List<Pair<String, Long>> pairs) {
        super();
        // A null list leaves entries null. packRequest then writes nothing at all, not even a zero
        // count.
        if (pairs == null) {
            return;
        }
        entries = new ArrayList<>(pairs.size());
        for (Pair<String, Long> pair : pairs) {
            Property body = new Property();
            body.put(0, pair.first);
            body.put(1, pair.second);
            entries.add(body);
        }
    }

    @Override
    public Packer packRequest() {
        Packer packet = new Packer();
        if (entries != null) {
            // Example: two pairs pack as the int 2 followed by two Property entries.
            packet.put(entries.size());
            for (Property entry : entries) {
                packet.put(entry);
            }
        }
        return packet;
    }

    @Override
    public byte getServiceId() {
        return 0x8;
    }

    @Override
    public byte getCommandId() {
        return 0x1c;
    }

}
