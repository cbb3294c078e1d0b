package dev.weltedor.skyfront.drone;

import dev.weltedor.skyfront.drone.network.DroneTuningPayload;
import dev.weltedor.skyfront.port.PacketDistributor;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sends the server's drone tuning to each player with the channel when they
 * log in; {@link #broadcast} sends it to every such player online.
 */
@Mod.EventBusSubscriber(modid = DroneMod.MODID)
public final class DroneTuningSync {

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Players without the channel receive nothing and keep using their local config.
        if (event.getEntity() instanceof ServerPlayer player && PacketDistributor.hasChannel(player)) {
            PacketDistributor.sendToPlayer(player, DroneTuningPayload.current());
        }
    }

    /**
     * A fresh payload is built for each player from DroneTuningPayload.current().
     */
    public static void broadcast(MinecraftServer server) {
        for (ServerPlayer player : server.m_6846_().m_11314_()) {
            if (PacketDistributor.hasChannel(player)) {
                PacketDistributor.sendToPlayer(player, DroneTuningPayload.current());
            }
        }
    }

    private DroneTuningSync() {}
}
