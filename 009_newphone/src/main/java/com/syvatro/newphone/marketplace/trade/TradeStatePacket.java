/*
 * Carries a trade-state JSON string from the server to the client, with the same MAX_LENGTH bound
 * passed when writing and reading the string.
 */
package com.syvatro.newphone.marketplace.trade;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record TradeStatePacket(String json) {
    public static final int MAX_LENGTH = 4194304;

    public static void encode(TradeStatePacket packet, FriendlyByteBuf buffer) {
        buffer.m_130072_(packet.json, MAX_LENGTH);
    }

    public static TradeStatePacket decode(FriendlyByteBuf buffer) {
        return new TradeStatePacket(buffer.m_130136_(MAX_LENGTH));
    }

    public static void handle(TradeStatePacket packet, Supplier<NetworkEvent.Context> supplier) {
        NetworkEvent.Context context = supplier.get();
        // The work is queued for the game thread, and DistExecutor runs TradeClient.receive only
        // on the client dist, so a dedicated server never touches client code.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> TradeClient.receive(packet.json)));
        context.setPacketHandled(true);
    }
}
