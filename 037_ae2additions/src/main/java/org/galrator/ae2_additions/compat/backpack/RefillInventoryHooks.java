/*
 * Forwards a refill mark-dirty request to RefillInventoryMonitor only when the
 * sophisticatedbackpacks mod is loaded; otherwise the call does nothing.
 */
package org.galrator.ae2_additions.compat.backpack;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

public final class RefillInventoryHooks {

    private static final String SOPHISTICATED_BACKPACKS_MOD_ID = "sophisticatedbackpacks";

    private RefillInventoryHooks() {
    }

    public static void markDirty(ServerPlayer player) {
        if (!ModList.get().isLoaded(SOPHISTICATED_BACKPACKS_MOD_ID)) {
            return;
        }

        RefillInventoryMonitor.markDirty(player);
    }
}
