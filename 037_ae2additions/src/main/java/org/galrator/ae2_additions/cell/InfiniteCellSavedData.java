/*
 * Holds the contents of every infinite cell on the server, as saved data attached to the
 * overworld, keyed by cell UUID. Each cell maps AE keys to positive amounts and may carry a record
 * of the last player who operated on it. Callers get a live map from getOrCreateCellStorage,
 * change it, then call markStorageDirty, which prunes zero or negative entries, drops emptied
 * cells and flags the data for saving. The same maps feed tooltip snapshots that are built per
 * cell or for all non-empty cells in sorted-UUID batches for syncing to clients. Empty cells are
 * never written on save and are not restored on load.
 */
package org.galrator.ae2_additions.cell;

import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;

import it.unimi.dsi.fastutil.objects.Object2LongMap;
import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.saveddata.SavedData;

import org.jetbrains.annotations.Nullable;

public class InfiniteCellSavedData
extends SavedData {
    private static final String NAME = "ae2_additions_infinite_cells";
    private static final String TAG_CELLS = "cells";
    private static final String TAG_CELL_ID = "cellId";
    private static final String TAG_STORED = "stored";
    private static final String TAG_LAST_PLAYER_UUID = "lastPlayerUuid";
    private static final String TAG_LAST_PLAYER_NAME = "lastPlayerName";
    private static final String TAG_LAST_OPERATE_AT = "lastOperateAt";
    /**
     * Mutable per-cell storage, handed to callers directly; an entry may briefly be empty or hold
     * non-positive amounts until markStorageDirty prunes it.
     */
    private final Map<UUID, Object2LongOpenHashMap<AEKey>> cells = new HashMap<UUID, Object2LongOpenHashMap<AEKey>>();
    /**
     * Audit entries are kept apart from storage, so load can keep one for a cell whose storage was
     * dropped, but save only writes it alongside non-empty storage.
     */
    private final Map<UUID, CellAuditInfo> auditInfos = new HashMap<UUID, CellAuditInfo>();

    public static InfiniteCellSavedData get(MinecraftServer server) {
        ServerLevel overworld = server.m_129880_(ServerLevel.f_46428_);
        if (overworld == null) {
            // Fails loudly when there is no overworld, because the data lives in the overworld's
            // data storage.
            throw new IllegalStateException("Cannot retrieve infinite cell data without an overworld.");
        }
        // Loads the data from the overworld's storage on first access, or creates it empty, and
        // caches it there under NAME.
        return (InfiniteCellSavedData)overworld.m_8895_().m_164861_(InfiniteCellSavedData::load, InfiniteCellSavedData::new, NAME);
    }

    @Nullable
    public static InfiniteCellSavedData getIfPresent(@Nullable MinecraftServer server) {
        // Returns null only for a null server; a server without an overworld still throws from
        // get.
        return server != null ? InfiniteCellSavedData.get(server) : null;
    }

    public static InfiniteCellSavedData load(CompoundTag tag) {
        InfiniteCellSavedData data = new InfiniteCellSavedData();
        ListTag cellsTag = tag.m_128437_(TAG_CELLS, 10);
        for (int i = 0; i < cellsTag.size(); ++i) {
            CompoundTag cellTag = cellsTag.m_128728_(i);
            // Entries without a cell UUID are skipped because nothing can key them.
            if (!cellTag.m_128403_(TAG_CELL_ID)) continue;
            UUID cellId = cellTag.m_128342_(TAG_CELL_ID);
            Object2LongOpenHashMap<AEKey> storage = InfiniteCellSavedData.readStorage(cellTag.m_128437_(TAG_STORED, 10));
            // A cell whose entries were all invalid or non-positive is not restored, so hasCell
            // stays false for it.
            if (!storage.isEmpty()) {
                data.cells.put(cellId, storage);
            }
            // Audit info is read even when storage is empty, so it can outlive that cell's storage
            // in memory.
            CellAuditInfo auditInfo = InfiniteCellSavedData.readAuditInfo(cellTag);
            if (auditInfo != null) {
                data.auditInfos.put(cellId, auditInfo);
            }
        }
        return data;
    }

    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag cellsTag = new ListTag();
        for (Map.Entry<UUID, Object2LongOpenHashMap<AEKey>> entry : this.cells.entrySet()) {
            // Empty cells are left out of the save, which is what keeps them from reappearing
            // after a reload.
            if (entry.getValue().isEmpty()) continue;
            CompoundTag cellTag = new CompoundTag();
            cellTag.m_128362_(TAG_CELL_ID, entry.getKey());
            cellTag.m_128365_(TAG_STORED, InfiniteCellSavedData.writeStorage(entry.getValue()));
            InfiniteCellSavedData.writeAuditInfo(cellTag, this.auditInfos.get(entry.getKey()));
            cellsTag.add(cellTag);
        }
        tag.m_128365_(TAG_CELLS, cellsTag);
        return tag;
    }

    public Object2LongOpenHashMap<AEKey> getOrCreateCellStorage(UUID cellId) {
        // Returns the live map, creating an empty one on first use; the caller must call
        // markStorageDirty afterwards or the change is neither pruned nor saved.
        return this.cells.computeIfAbsent(cellId, ignored -> new Object2LongOpenHashMap<>());
    }

    @Nullable
    public Object2LongOpenHashMap<AEKey> peekCellStorage(UUID cellId) {
        // Unlike getOrCreateCellStorage, this never adds an entry, and returns null for an unknown
        // cell.
        return this.cells.get(cellId);
    }

    public boolean hasCell(UUID cellId) {
        Object2LongOpenHashMap<AEKey> storage = this.cells.get(cellId);
        return storage != null && !storage.isEmpty();
    }

    public List<UUID> getCellIds() {
        // Sorting by UUID gives a stable order for batching and syncing; empty cells are skipped.
        return this.cells.entrySet().stream().filter(entry -> !entry.getValue().isEmpty()).map(Map.Entry::getKey).sorted().toList();
    }

    @Nullable
    public CellAuditInfo getCellAuditInfo(UUID cellId) {
        return this.auditInfos.get(cellId);
    }

    public InfiniteCellTooltipSnapshot buildTooltipSnapshot(UUID cellId) {
        Object2LongOpenHashMap<AEKey> storage = this.cells.get(cellId);
        if (storage == null || storage.isEmpty()) {
            return new InfiniteCellTooltipSnapshot(cellId, 0L, 0L, List.of(), false);
        }
        ArrayList<GenericStack> tooltipStacks = new ArrayList<GenericStack>();
        long storedItemCount = 0L;
        int count = 0;
        for (Object2LongMap.Entry<AEKey> entry : storage.object2LongEntrySet()) {
            AEKey key = entry.getKey();
            long amount = entry.getLongValue();
            // Null keys and non-positive amounts count toward neither the total nor the preview.
            if (key == null || !(amount > 0L)) continue;
            storedItemCount += amount;
            // Once ten stacks are collected, the loop keeps summing amounts but stops adding
            // preview stacks; which ten are chosen follows hash-map iteration order.
            if (count >= 10) continue;
            tooltipStacks.add(new GenericStack(key, amount));
            ++count;
        }
        // usedTypes is the raw map size, so it also counts any non-positive entries that have not
        // been pruned yet.
        return new InfiniteCellTooltipSnapshot(cellId, storedItemCount, storage.size(), tooltipStacks, true);
    }

    public List<List<InfiniteCellTooltipSnapshot>> buildAllTooltipSnapshotBatches(int batchSize) {
        List<UUID> cellIds = this.getCellIds();
        if (cellIds.isEmpty()) {
            return List.of();
        }
        // A batch size of zero or less is treated as one so the loop always makes progress.
        int safeBatchSize = Math.max(1, batchSize);
        // Capacity is the ceiling of ids over batch size; for 130 cells and size 64 that gives 3
        // batches of 64, 64 and 2.
        ArrayList<List<InfiniteCellTooltipSnapshot>> batches = new ArrayList<List<InfiniteCellTooltipSnapshot>>((cellIds.size() + safeBatchSize - 1) / safeBatchSize);
        ArrayList<InfiniteCellTooltipSnapshot> currentBatch = new ArrayList<InfiniteCellTooltipSnapshot>(Math.min(safeBatchSize, cellIds.size()));
        for (UUID cellId : cellIds) {
            currentBatch.add(this.buildTooltipSnapshot(cellId));
            if (currentBatch.size() < safeBatchSize) continue;
            batches.add(currentBatch);
            currentBatch = new ArrayList<InfiniteCellTooltipSnapshot>(Math.min(safeBatchSize, cellIds.size()));
        }
        // Adds the final partial batch; an exact multiple leaves it empty, so no empty batch is
        // added.
        if (!currentBatch.isEmpty()) {
            batches.add(currentBatch);
        }
        return batches;
    }

    public List<InfiniteCellTooltipSnapshot> buildAllTooltipSnapshots() {
        ArrayList<InfiniteCellTooltipSnapshot> snapshots = new ArrayList<InfiniteCellTooltipSnapshot>(this.cells.size());
        for (UUID cellId : this.getCellIds()) {
            snapshots.add(this.buildTooltipSnapshot(cellId));
        }
        return snapshots;
    }

    public void markStorageDirty(UUID cellId) {
        Object2LongOpenHashMap<AEKey> storage = this.cells.get(cellId);
        if (storage == null) {
            return;
        }
        // Pruning here upholds the rule that stored amounts are positive and keys are non-null.
        storage.object2LongEntrySet().removeIf(entry -> entry.getKey() == null || entry.getLongValue() <= 0L);
        if (storage.isEmpty()) {
            // An emptied cell also loses its audit info, so a later reuse of the UUID starts with
            // no history.
            this.cells.remove(cellId);
            this.auditInfos.remove(cellId);
        }
        // The data is flagged for saving even when the cell still has contents.
        this.m_77762_();
    }

    public void markPlayerOperation(UUID cellId, Player player) {
        Object2LongOpenHashMap<AEKey> storage = this.cells.get(cellId);
        // Operations are recorded only for cells that currently hold something and only with a
        // real player.
        if (storage == null || storage.isEmpty() || player == null) {
            return;
        }
        CellAuditInfo next = new CellAuditInfo(player.m_20148_(), player.m_6302_(), System.currentTimeMillis());
        CellAuditInfo current = this.auditInfos.get(cellId);
        // A record with the same player, name and millisecond is not rewritten, so saving is not
        // flagged again.
        if (next.equals(current)) {
            return;
        }
        this.auditInfos.put(cellId, next);
        this.m_77762_();
    }

    private static Object2LongOpenHashMap<AEKey> readStorage(ListTag list) {
        Object2LongOpenHashMap<AEKey> storage = new Object2LongOpenHashMap<AEKey>();
        for (int i = 0; i < list.size(); ++i) {
            CompoundTag entry = list.m_128728_(i);
            AEKey key = AEKey.fromTagGeneric(entry);
            long amount = entry.m_128454_("amount");
            // Entries that cannot be parsed back into a key, or whose amount is missing or
            // non-positive, are dropped.
            if (key == null || !(amount > 0L)) continue;
            storage.put(key, amount);
        }
        return storage;
    }

    private static ListTag writeStorage(Object2LongMap<AEKey> storage) {
        ListTag list = new ListTag();
        for (Object2LongMap.Entry<AEKey> entry : storage.object2LongEntrySet()) {
            if (entry.getKey() == null || !(entry.getLongValue() > 0L)) continue;
            CompoundTag itemTag = entry.getKey().toTagGeneric();
            // The amount sits next to the key's own fields in the same compound.
            itemTag.m_128356_("amount", entry.getLongValue());
            list.add(itemTag);
        }
        return list;
    }

    @Nullable
    private static CellAuditInfo readAuditInfo(CompoundTag tag) {
        // Both the player UUID and a string name must be present, or no audit info is restored.
        if (!tag.m_128403_(TAG_LAST_PLAYER_UUID) || !tag.m_128425_(TAG_LAST_PLAYER_NAME, 8)) {
            return null;
        }
        UUID playerUuid = tag.m_128342_(TAG_LAST_PLAYER_UUID);
        String playerName = tag.m_128461_(TAG_LAST_PLAYER_NAME);
        // A blank name is treated as no audit, the same rule writeAuditInfo applies when saving.
        if (playerName.isBlank()) {
            return null;
        }
        // A missing timestamp reads as 0, which matches writeAuditInfo leaving it out when it is 0
        // or less.
        long operateAt = tag.m_128454_(TAG_LAST_OPERATE_AT);
        return new CellAuditInfo(playerUuid, playerName, operateAt);
    }

    private static void writeAuditInfo(CompoundTag tag, @Nullable CellAuditInfo auditInfo) {
        if (auditInfo == null || auditInfo.playerName().isBlank()) {
            return;
        }
        tag.m_128362_(TAG_LAST_PLAYER_UUID, auditInfo.playerUuid());
        tag.m_128359_(TAG_LAST_PLAYER_NAME, auditInfo.playerName());
        if (auditInfo.operateAt() > 0L) {
            tag.m_128356_(TAG_LAST_OPERATE_AT, auditInfo.operateAt());
        }
    }

    /**
     * Last operator of a cell: player UUID, player name and the wall-clock time in milliseconds.
     */
    public static record CellAuditInfo(UUID playerUuid, String playerName, long operateAt) {
    }
}
