/*
 * Static entry points that fetch the running server's infinite-cell data and push tooltip
 * snapshots to clients through InfiniteCellTooltipSyncPacket. A change to one cell is broadcast to
 * all players, while a single player can receive every cell's snapshot in batches. Both paths do
 * nothing when no server is running.
 */
package org.galrator.ae2_additions.cell;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.network.InfiniteCellTooltipSyncPacket;
import org.galrator.ae2_additions.network.NetworkHandler;

public final class InfiniteCellStorageManager {
    /**
     * Upper limit on snapshots per sync packet, so a world with many cells is sent as several
     * smaller packets.
     */
    private static final int TOOLTIP_SYNC_BATCH_SIZE = 64;

    private InfiniteCellStorageManager() {
    }

    @Nullable
    public static InfiniteCellSavedData getCurrentData() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Null when no server is running, for example on a client with no world loaded.
        return InfiniteCellSavedData.getIfPresent(server);
    }

    public static void broadcastTooltipSnapshot(UUID cellId) {
        InfiniteCellSavedData data = getCurrentData();
        if (data == null) {
            return;
        }
        // The snapshot is sent even when the cell is empty, with present false, so clients drop
        // back to stack data for it.
        NetworkHandler.sendToAllPlayers(new InfiniteCellTooltipSyncPacket(List.of(data.buildTooltipSnapshot(cellId))));
    }

    public static void syncAllTooltipSnapshots(ServerPlayer player) {
        InfiniteCellSavedData data = getCurrentData();
        if (data == null) {
            return;
        }
        for (List<InfiniteCellTooltipSnapshot> batch : data.buildAllTooltipSnapshotBatches(TOOLTIP_SYNC_BATCH_SIZE)) {
            // Skips any empty batch so no empty packet is sent.
            if (batch.isEmpty()) {
                continue;
            }
            NetworkHandler.sendToPlayer(player, new InfiniteCellTooltipSyncPacket(batch));
        }
    }
}
