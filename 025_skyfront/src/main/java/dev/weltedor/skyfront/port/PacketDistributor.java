/*
 * Static send helpers over the one SimpleChannel stored by use, which the PayloadRegistrar
 * constructor calls; each send method needs that call first or channel is still null. hasChannel
 * reports whether a real player's connection has the channel present on the remote side.
 */
package dev.weltedor.skyfront.port;

import net.minecraft.network.Connection;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.network.simple.SimpleChannel;

public final class PacketDistributor {
    private static SimpleChannel channel;

    static void use(SimpleChannel opened) {
        channel = opened;
    }

    public static void sendToServer(CustomPacketPayload payload) {
        channel.sendToServer(payload);
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        channel.send(net.minecraftforge.network.PacketDistributor.PLAYER.with(() -> player), payload);
    }

    public static void sendToAllPlayers(CustomPacketPayload payload) {
        channel.send(net.minecraftforge.network.PacketDistributor.ALL.noArg(), payload);
    }

    public static boolean hasChannel(ServerPlayer player) {
        // Fake players and players without a network handler have no connection to check.
        if ((player instanceof FakePlayer) || player.f_8906_ == null) {
            return false;
        }
        Connection connection = player.f_8906_.f_9742_;
        return connection != null && connection.channel() != null && channel.isRemotePresent(connection);
    }

    private PacketDistributor() {
    }
}
