package com.torlerel.deathless;

import com.torlerel.DeepSpaceMod;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Ensures every loaded entity carrying the {@code trader} tag also carries the
 * {@code deathless} entity tag, restoring it if it was removed.
 *
 * <p>Runs on {@code ServerTickEvent.END} every {@value CHECK_INTERVAL_TICKS} ticks,
 * across all server levels.
 *
 * <h3>XP &amp; drop exclusion</h3>
 * <p>XP and item-drop suppression for {@code deathless} entities (traders excepted)
 * is handled by {@link DeathlessDeathHandler} via
 * {@code @SubscribeEvent} on {@link net.minecraftforge.event.entity.living.LivingDropsEvent}
 * and {@link net.minecraftforge.event.entity.living.LivingExperienceDropEvent}.
 */
public final class TraderDeathlessEnforcer {

    /**
     * How often to check for untagged traders: every 20 ticks (1 second).
     */
    private static final int CHECK_INTERVAL_TICKS = 20;

    /**
     * The counter lives in this instance and is not saved, so the first check comes 20 ticks after
     * registration.
     */
    private int tickCounter = 0;

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;

        tickCounter++;
        // The check runs on every 20th END tick; the counter then resets to 0.
        if (tickCounter < CHECK_INTERVAL_TICKS) return;
        tickCounter = 0;

        MinecraftServer server = event.getServer();
        if (server == null) return;

        // A trader that loses the tag and dies before the next pass is not queued, because the
        // death handler needs the deathless tag.
        for (ServerLevel level : server.m_129785_()) {
            for (Entity entity : level.m_8583_()) {
                // This string must match the "trader" checks in DeathlessDeathHandler.
                String tag = "trader";
                if (!entity.m_19880_().contains(tag)) continue;

                // Already tagged — skip
                if (entity.m_19880_().contains(DeathlessDeathHandler.DEATHLESS_TAG)) continue;

                // Tag is missing — restore it
                entity.m_20049_(DeathlessDeathHandler.DEATHLESS_TAG);

                DeepSpaceMod.LOGGER.debug("[Deathless] Restored deathless tag on trader {} ({}) in {}",
                        entity.m_20148_(), entity.m_6095_(),
                        level.m_46472_().m_135782_());
            }
        }
    }
}
