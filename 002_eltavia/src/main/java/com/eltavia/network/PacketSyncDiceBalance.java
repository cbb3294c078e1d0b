/*
 * Carries one player's UUID and balance to the client, where handle stores the pair in the client
 * dice balance cache. encode writes the UUID and then the double, and decode reads them in the
 * same order. A packet that arrives on a non-client side is only acknowledged.
 */
package com.eltavia.network;

import com.eltavia.integration.mellaro.ClientDiceBalanceCache;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketSyncDiceBalance {

    private final UUID uuid;
    private final double balance;

    public PacketSyncDiceBalance(UUID uuid, double balance) {
        this.uuid = uuid;
        this.balance = balance;
    }

    public static void encode(PacketSyncDiceBalance pkt, FriendlyByteBuf buf) {
        buf.m_130077_(pkt.uuid);
        buf.writeDouble(pkt.balance);
    }

    public static PacketSyncDiceBalance decode(FriendlyByteBuf buf) {
        return new PacketSyncDiceBalance(buf.m_130259_(), buf.readDouble());
    }

    public static void handle(PacketSyncDiceBalance pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // On a non-client reception side the packet is acknowledged and its data discarded.
        if (!ctx.getDirection().getReceptionSide().isClient()) {
            ctx.setPacketHandled(true);
            return;
        }
        ctx.enqueueWork(() -> ClientDiceBalanceCache.update(pkt.uuid, pkt.balance));
        ctx.setPacketHandled(true);
    }
}
