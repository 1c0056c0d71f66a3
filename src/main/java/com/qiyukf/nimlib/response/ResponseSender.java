/*
 * Completes the transaction tied to a received packet by storing a result code and result, then
 * finishing it; send uses the packet's own result code.
 */
package com.qiyukf.nimlib.response;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.nimlib.transaction.Transaction;

import java.io.Serializable;

public abstract class ResponseSender extends BaseResponder {

    public static void send(@NonNull com.qiyukf.nimlib.core.packet.BasePacket packet, @Nullable Serializable result) {
        sendWithType(packet, result, packet.getResultCode());
    }

    public static void sendWithType(@NonNull com.qiyukf.nimlib.core.packet.BasePacket packet, @Nullable Serializable result, int type) {
        com.qiyukf.nimlib.core.session.PacketSession packetSessionHandler = com.qiyukf.nimlib.core.PacketDispatcher.getInstance().findSession(packet);
        // Returns silently when the dispatcher has no session for the packet, or its transaction
        // is not a Transaction, so nothing is delivered.
        if (packetSessionHandler == null || packetSessionHandler.getTransaction() == null || !(packetSessionHandler.getTransaction() instanceof Transaction)) {
            return;
        }
        ((Transaction) packetSessionHandler.getTransaction()).setResultCode(type).setResult(result).finish();
    }
}
