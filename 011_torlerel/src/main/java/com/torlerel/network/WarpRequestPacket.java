/*
 * Carries a dimension name and three integer coordinates from client to server, where they become
 * a text command run for the sender. encode and decode must keep the same field order (the string
 * capped at 256, then x, y, z), and handle defers the work through enqueueWork before marking the
 * packet handled.
 */
package com.torlerel.network;

import com.torlerel.DeepSpaceMod;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/**
 * Client → Server: player requests a warp to a celestial body.
 * The server runs the wd plan command with the sending player's command source.
 */
public record WarpRequestPacket(String dimension, int x, int y, int z) {

    public static void encode(WarpRequestPacket pkt, FriendlyByteBuf buf) {
        buf.m_130072_(pkt.dimension, 256);
        buf.writeInt(pkt.x);
        buf.writeInt(pkt.y);
        buf.writeInt(pkt.z);
    }

    public static WarpRequestPacket decode(FriendlyByteBuf buf) {
        return new WarpRequestPacket(
                buf.m_130136_(256),
                buf.readInt(), buf.readInt(), buf.readInt()
        );
    }

    public static void handle(WarpRequestPacket pkt, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // Without a sending player there is no command source to run as, so nothing happens.
            if (player == null) return;

            // For example, dimension "foo" with 10, 64, -5 yields "wd plan foo 10 64 -5".
            String cmd = String.format("wd plan %s %d %d %d",
                    pkt.dimension(), pkt.x(), pkt.y(), pkt.z());
            try {
                player.m_20194_().m_129892_()
                        .m_230957_(player.m_20203_(), cmd);
            } catch (Exception e) {
                // A failure is logged with the player's name and not rethrown, so it stays inside
                // the queued task.
                DeepSpaceMod.LOGGER.warn("[ShipScanner] Warp command failed for {}: {}",
                        player.m_7755_().getString(), e.getMessage());
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
