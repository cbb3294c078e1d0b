package com.eltavia.integration.cctweaked;

import com.eltavia.blockentity.TradingMachineBlockEntity;

import net.minecraftforge.event.entity.player.AdvancementEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Listens for advancement and login events and invalidates all Trading Machine
 * quest caches to refresh quest state.
 */
public class TradingMachineQuestEventListener {

    /**
     * Called when a player earns an advancement. Invalidates all trading machine caches.
     */
    @SubscribeEvent
    public static void onAdvancementEarned(AdvancementEvent.AdvancementEarnEvent event) {
        // Skips the client side so caches are rebuilt only where the quest state lives.
        if (event.getEntity().m_9236_().m_5776_()) return; // server-side only
        invalidateAllTradingMachineCaches();
    }

    /**
     * Triggered when a player logs in. Invalidates all trading machine caches.
     */
    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // No side check here; this listener relies on login events being raised only on the
        // server.
        invalidateAllTradingMachineCaches();
    }

    /**
     * Forces a quest cache rebuild in all loaded TradingMachineBlockEntity instances.
     */
    public static void invalidateAllTradingMachineCaches() {
        // Every loaded machine is rebuilt on each event, whichever player triggered it.
        for (var tm : TradingMachineBlockEntity.getAllLoadedInstances()) {
            // Machines already flagged as removed are skipped rather than rebuilt.
            if (!tm.m_58901_()) { // Not removed
                tm.forceRebuildCache();
            }
        }
    }
}
