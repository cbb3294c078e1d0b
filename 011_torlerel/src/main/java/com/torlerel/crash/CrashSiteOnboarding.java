package com.torlerel.crash;

import com.torlerel.DeepSpaceMod;
import com.torlerel.events.StarterGearSystem;
import com.torlerel.init.DSDimensions;
import com.torlerel.worldgen.SpawnGuaranteeSystem;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * First join: a player without a crash bubble gets one in Deep Space, with the crashed ship
 * placed in it, the guaranteed asteroids around it and the starter kit, and is sent there.
 */
public class CrashSiteOnboarding {

    @SubscribeEvent
    public void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        ServerLevel deepSpace = player.m_20194_().m_129880_(DSDimensions.DEEP_SPACE);
        if (deepSpace == null) return;
        DSWorldData wd = DSWorldData.getOrCreate(deepSpace);
        // A bubble means the player was onboarded before.
        if (wd.hasBubble(player.m_20148_())) return;

        CrashBubbleData bubble = CrashBubbleAllocator.getOrAllocate(deepSpace, player);
        if (bubble == null) return;
        Set<ChunkPos> touched = new HashSet<>(CrashedShipPlacer.place(deepSpace, bubble));
        // Placement records the ship's final origin in the bubble.
        bubble = wd.getBubble(player.m_20148_());
        touched.addAll(SpawnGuaranteeSystem.ensureGuarantees(deepSpace, bubble));

        BlockPos spawn = CrashSpawnUtil.findVerifiedSafeSpawn(deepSpace, bubble);
        player.m_8999_(deepSpace, spawn.m_123341_() + 0.5, spawn.m_123342_(), spawn.m_123343_() + 0.5,
                player.m_146908_(), player.m_146909_());
        StarterGearSystem.schedule(player);
        ChunkResync.resend(deepSpace, player, touched);
        DeepSpaceMod.LOGGER.info("[CrashSiteOnboarding] {} onboarded at crash site {}",
                player.m_7755_().getString(), spawn);
    }
}
