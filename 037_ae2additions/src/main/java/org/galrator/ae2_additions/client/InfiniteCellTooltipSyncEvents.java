/*
 * Asks InfiniteCellStorageManager to sync tooltip snapshots to each server player on login, and
 * empties the client cache on logout. A new connection therefore starts from what the server
 * sends, not from snapshots kept from an earlier one.
 */
package org.galrator.ae2_additions.client;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.galrator.ae2_additions.cell.InfiniteCellStorageManager;

@Mod.EventBusSubscriber(modid = "ae2_additions", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class InfiniteCellTooltipSyncEvents {
	private InfiniteCellTooltipSyncEvents() {
	}

	@SubscribeEvent
	public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
		// Only ServerPlayer instances are synced; the outer class has no Dist limit, so this
		// handler runs wherever the login event fires.
		if (event.getEntity() instanceof ServerPlayer serverPlayer) {
			InfiniteCellStorageManager.syncAllTooltipSnapshots(serverPlayer);
		}
	}

	/**
	 * This nested class carries the client-only Dist limit, so the cache clear registers only on
	 * the client.
	 */
	@Mod.EventBusSubscriber(modid = "ae2_additions", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
	public static final class ClientEvents {
		private ClientEvents() {
		}

		@SubscribeEvent
		public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
			InfiniteCellTooltipCache.clear();
		}
	}
}
