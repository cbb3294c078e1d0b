/*
 * Clears the per-player state held by InfiniteCellInventory when a player logs out, keyed by the
 * leaving entity's m_20148_ value.
 */
package org.galrator.ae2_additions.client;

import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.galrator.ae2_additions.cell.InfiniteCellInventory;

@Mod.EventBusSubscriber(modid = "ae2_additions", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ServerPlayerStateEvents {
    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        InfiniteCellInventory.clearServerPlayerState(event.getEntity().m_20148_());
    }
}
