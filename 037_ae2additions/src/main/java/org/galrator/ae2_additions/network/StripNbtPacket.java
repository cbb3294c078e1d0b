/*
 * Client-to-server packet that stores a per-player strip-NBT flag on the server, keyed by the
 * sender's UUID. Unlike ShowRealAmountPacket, it sends no reply.
 */
package org.galrator.ae2_additions.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

import org.galrator.ae2_additions.cell.InfiniteCellInventory;

public class StripNbtPacket {
    private final boolean strip;

    public StripNbtPacket(boolean strip) {
        this.strip = strip;
    }

    public static void encode(StripNbtPacket packet, FriendlyByteBuf buffer) {
        buffer.writeBoolean(packet.strip);
    }

    public static StripNbtPacket decode(FriendlyByteBuf buffer) {
        return new StripNbtPacket(buffer.readBoolean());
    }

    public static void handle(StripNbtPacket packet, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            // A null sender means there is no player to key the flag by, so the packet has no
            // effect.
            ServerPlayer player = ctx.get().getSender();
            if (player != null) {
                InfiniteCellInventory.setServerStripNbt(player.m_20148_(), packet.strip);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
