/*
 * Watches the player's inventory for drops in items that match refill filters and fires a refill
 * when one happens. markDirty only flags a per-player state. onPlayerTickEnd then captures counts
 * per distinct filter and compares them with the stored snapshot. When a count has dropped, it
 * calls RefillTriggerHelper.trigger and snapshots again. All state lives in a static concurrent
 * map keyed by player UUID. The first processed snapshot after the state is created only sets a
 * baseline.
 */
package org.galrator.ae2_additions.compat.backpack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.registries.ForgeRegistries;

final class RefillInventoryMonitor {
    /**
     * Entries are created lazily by markDirty and removed by clear or once the player has no
     * refill upgrade.
     */
    private static final Map<UUID, PlayerState> PLAYER_STATES = new ConcurrentHashMap<>();

    private RefillInventoryMonitor() {
    }

    /**
     * Comparison is deferred to onPlayerTickEnd, so many changes flagged within one tick cost only
     * one snapshot.
     */
    static void markDirty(ServerPlayer player) {
        PlayerState state = PLAYER_STATES.computeIfAbsent(player.m_20148_(), uuid -> new PlayerState());
        if (state.suppressMarks) {
            return;
        }

        state.dirty = true;
    }

    static void onPlayerTickEnd(ServerPlayer player) {
        PlayerState state = PLAYER_STATES.get(player.m_20148_());
        // The processing flag stops a nested call from starting a second pass while one is
        // running.
        if (state == null || !state.dirty || state.processing) {
            return;
        }

        if (!RefillTriggerHelper.hasRefillUpgrade(player)) {
            // Dropping the state resets initialized, so a fresh baseline is taken once an upgrade
            // is present again.
            PLAYER_STATES.remove(player.m_20148_());
            return;
        }

        state.processing = true;
        try {
            InventorySnapshot currentSnapshot = captureSnapshot(player);
            // The first snapshot only sets the baseline to compare against
            if (!state.initialized) {
                state.snapshot = currentSnapshot;
                state.initialized = true;
                state.dirty = false;
                return;
            }

            if (currentSnapshot.hasAnyDecreaseComparedTo(state.snapshot)) {
                // Changes made by the refill itself must not mark the player dirty again
                state.suppressMarks = true;
                try {
                    RefillTriggerHelper.trigger(player);
                } finally {
                    state.suppressMarks = false;
                }
                // Re-capturing makes the refilled amounts the new baseline. With 64 torches, using
                // one gives 63 and a refill back to 64. If 63 stayed the baseline, the next drop
                // to 63 would not count as a decrease.
                currentSnapshot = captureSnapshot(player);
            }

            state.snapshot = currentSnapshot;
            state.dirty = false;
        } finally {
            state.processing = false;
        }
    }

    /**
     * Discards the flags and the baseline together.
     */
    static void clear(ServerPlayer player) {
        PLAYER_STATES.remove(player.m_20148_());
    }

    /**
     * EMPTY never reports a decrease on either side, because only current entries are compared and
     * missing previous keys default to the current value.
     */
    private static InventorySnapshot captureSnapshot(ServerPlayer player) {
        IItemHandler playerInventory = player.getCapability(ForgeCapabilities.ITEM_HANDLER).orElse(null);
        if (playerInventory == null) {
            return InventorySnapshot.EMPTY;
        }

        // Deduplicated so identical filters in several upgrades are counted only once.
        List<ItemStack> filters = collectDistinctFilters(player);
        if (filters.isEmpty()) {
            return InventorySnapshot.EMPTY;
        }

        Map<FilterKey, Integer> counts = new LinkedHashMap<>();
        for (ItemStack filter : filters) {
            FilterKey key = FilterKey.of(filter);
            counts.put(key, countMatchingItems(playerInventory, filter));
        }

        return new InventorySnapshot(counts);
    }

    private static List<ItemStack> collectDistinctFilters(ServerPlayer player) {
        Map<FilterKey, ItemStack> filters = new LinkedHashMap<>();
        RefillTriggerHelper.forEachFilter(player, filter -> filters.putIfAbsent(FilterKey.of(filter), filter));
        return new ArrayList<>(filters.values());
    }

    /**
     * Sums over every slot whose stack can stack with the filter according to ItemHandlerHelper,
     * so it needs the same item and matching tags.
     */
    private static int countMatchingItems(IItemHandler playerInventory, ItemStack filter) {
        int total = 0;
        for (int slot = 0; slot < playerInventory.getSlots(); slot++) {
            ItemStack stack = playerInventory.getStackInSlot(slot);
            if (ItemHandlerHelper.canItemStacksStack(stack, filter)) {
                total += stack.m_41613_();
            }
        }

        return total;
    }

    /**
     * Mutable per-player flags, read and written only through the static methods above.
     */
    private static final class PlayerState {
        private boolean dirty;
        private boolean processing;
        private boolean suppressMarks;
        private boolean initialized;
        private InventorySnapshot snapshot = InventorySnapshot.EMPTY;
    }

    private record InventorySnapshot(Map<FilterKey, Integer> counts) {
        private static final InventorySnapshot EMPTY = new InventorySnapshot(Map.of());

        /**
         * Keys present only in the previous snapshot are ignored, so removing a filter never
         * triggers a refill. Previous {torch=64} and current {torch=63} returns true.
         */
        private boolean hasAnyDecreaseComparedTo(InventorySnapshot previous) {
            for (Map.Entry<FilterKey, Integer> entry : counts.entrySet()) {
                // Filters missing from the previous snapshot never count as a decrease
                int previousCount = previous.counts.getOrDefault(entry.getKey(), entry.getValue());
                if (entry.getValue() < previousCount) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Identifies a filter by its registry id and the string form of its tag, using "" when there
     * is no tag, so the stack count plays no part.
     */
    private record FilterKey(String itemId, String tagKey) {
        private static FilterKey of(ItemStack stack) {
            CompoundTag tag = stack.m_41783_();
            String itemId = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
            String tagKey = tag == null ? "" : tag.toString();
            return new FilterKey(itemId, tagKey);
        }
    }
}
