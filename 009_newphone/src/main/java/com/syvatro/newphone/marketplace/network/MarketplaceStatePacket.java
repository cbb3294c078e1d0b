/*
 * Carries marketplace state as one JSON string, capped at MAX_LENGTH when written and read. On
 * receipt it is passed to MarketplaceClient.receive on the main thread.
 */
package com.syvatro.newphone.marketplace.network;

import com.syvatro.newphone.marketplace.client.MarketplaceClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public record MarketplaceStatePacket(String json) {
	public static final int MAX_LENGTH = 256 * 1024;
	public static void encode(MarketplaceStatePacket p, FriendlyByteBuf b) { b.m_130072_(p.json, MAX_LENGTH); }
	public static MarketplaceStatePacket decode(FriendlyByteBuf b) { return new MarketplaceStatePacket(b.m_130136_(MAX_LENGTH)); }
	/**
	 * enqueueWork defers to the main thread, DistExecutor keeps the client-only call off the
	 * server, and the packet is marked handled at once.
	 */
	public static void handle(MarketplaceStatePacket p, Supplier<NetworkEvent.Context> c) { var ctx = c.get(); ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> MarketplaceClient.receive(p.json))); ctx.setPacketHandled(true); }
}
