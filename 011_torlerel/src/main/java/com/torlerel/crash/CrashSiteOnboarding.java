package com.torlerel.crash;

import com.torlerel.DeepSpaceMod;
import com.torlerel.events.StarterGearSystem;
import com.torlerel.init.DSDimensions;
import com.torlerel.worldgen.SpawnGuaranteeSystem;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * First join: a player without a crash bubble gets one in Deep Space, with the crashed ship placed
 * in it and the guaranteed asteroids around it, and the starter kit. Arriving in Deep Space later
 * takes the player there (AdAstraCompat).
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
        CrashedShipPlacer.place(deepSpace, bubble);
        // Placement records the ship's final origin in the bubble.
        SpawnGuaranteeSystem.ensureGuarantees(deepSpace, wd.getBubble(player.m_20148_()));
        StarterGearSystem.schedule(player);
        DeepSpaceMod.LOGGER.info("[CrashSiteOnboarding] Crash site ready for {}", player.m_7755_().getString());
    }
}
