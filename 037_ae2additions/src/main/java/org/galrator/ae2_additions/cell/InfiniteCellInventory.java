/*
 * A StorageCell for infinite cells. Their contents live in a per-cell map taken from the current
 * InfiniteCellSavedData and keyed by a UUID kept in the item's tag. Each change is mirrored into a
 * static map of real amounts per key and per cell. markChanged then saves, records the player,
 * broadcasts a tooltip snapshot and persists the item metadata. What a network sees depends on
 * static per-player sets: unless the viewer turned on real amounts, each stored key is listed at
 * FAKE_AMOUNT. Extraction with no player, or by such a player, returns the request without taking
 * anything from storage.
 */
package org.galrator.ae2_additions.cell;

import appeng.api.config.Actionable;
import appeng.api.config.FuzzyMode;
import appeng.api.config.IncludeExclude;
import appeng.api.networking.security.IActionSource;
import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.AEKey;
import appeng.api.stacks.GenericStack;
import appeng.api.stacks.KeyCounter;
import appeng.api.storage.cells.CellState;
import appeng.api.storage.cells.ISaveProvider;
import appeng.api.storage.cells.StorageCell;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.core.definitions.AEItems;
import appeng.util.ConfigInventory;
import appeng.util.prioritylist.IPartitionList;

import it.unimi.dsi.fastutil.objects.Object2LongOpenHashMap;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.util.DebugLogger;

public class InfiniteCellInventory implements StorageCell {

    /**
     * Listed for every stored key when the viewer does not see real amounts.
     */
    public static final long FAKE_AMOUNT = 1_000_000_000_000L;
    /**
     * Only ever set to true in this class; updateConfig sets it and nothing sets it false.
     */
    private static boolean isEnabled = true;

    // ---- 多人服逐玩家显示模式 ----
    // 服务端：玩家 UUID 集合，记录开启了 AE 真实数量显示的玩家
    private static final Set<UUID> serverShowRealAmountPlayers = ConcurrentHashMap.newKeySet();
    // 服务端：玩家 UUID 集合，记录开启了占位符剔除 NBT 的玩家
    private static final Set<UUID> serverStripNbtPlayers = ConcurrentHashMap.newKeySet();
    // 服务端：当前观察者 UUID（按线程）
    private static final ThreadLocal<UUID> currentViewer = new ThreadLocal<>();
    // 客户端：本地缓存的显示模式
    private static boolean clientShowRealAmount = false;

    // 全局真实存储缓存：跨所有格子共享，每种物品按格子 UUID 分别记录数量
    private static final Map<AEKey, Map<UUID, Long>> globalRealStorage = new ConcurrentHashMap<>();

    // ---- 客户端接口 ----
    public static void setClientShowRealAmount(boolean show) {
        clientShowRealAmount = show;
    }

    public static boolean shouldShowRealAmount() {
        return clientShowRealAmount;
    }

    /**
     * True while any cell holds a positive amount of the key, because updateRealAmount drops keys
     * no cell holds.
     */
    public static boolean contains(AEKey what) {
        return globalRealStorage.containsKey(what);
    }

    // ---- 服务端接口 ----
    public static void setServerShowRealAmount(UUID playerId, boolean show) {
        if (show) {
            serverShowRealAmountPlayers.add(playerId);
        } else {
            serverShowRealAmountPlayers.remove(playerId);
        }
    }

    public static void setServerStripNbt(UUID playerId, boolean strip) {
        if (strip) {
            serverStripNbtPlayers.add(playerId);
        } else {
            serverStripNbtPlayers.remove(playerId);
        }
    }

    /**
     * Drops both flags, so the player goes back to fake amounts and to keeping full NBT on insert.
     */
    public static void clearServerPlayerState(UUID playerId) {
        serverShowRealAmountPlayers.remove(playerId);
        serverStripNbtPlayers.remove(playerId);
    }

    public static void beginViewerContext(UUID playerId) {
        currentViewer.set(playerId);
    }

    public static void endViewerContext() {
        currentViewer.remove();
    }

    public static boolean shouldShowRealAmountForViewer(UUID playerId) {
        return serverShowRealAmountPlayers.contains(playerId);
    }

    public static boolean shouldStripNbtForPlayer(UUID playerId) {
        return serverStripNbtPlayers.contains(playerId);
    }

    /**
     * Without a viewer context the fallback counts players: if two players turned on real amounts
     * the size is 2, so fake amounts are listed.
     */
    private static boolean shouldShowRealAmountForCurrentViewer() {
        UUID viewerId = currentViewer.get();
        if (viewerId != null) {
            return shouldShowRealAmountForViewer(viewerId);
        }
        // 兜底：无观察者上下文时，仅当恰有一名玩家开启真实数量显示才显示
        return serverShowRealAmountPlayers.size() == 1;
    }

    // ---- 共用接口 ----
    public static void updateRealAmount(UUID cellId, AEKey what, long amount) {
        // Only positive amounts are kept, so a zero or negative amount removes this cell's entry,
        // and the key goes once no cell holds it.
        globalRealStorage.compute(what, (key, cells) -> {
            if (cells == null) cells = new ConcurrentHashMap<>();
            if (amount > 0) {
                cells.put(cellId, amount);
            } else {
                cells.remove(cellId);
            }
            return cells.isEmpty() ? null : cells;
        });
    }

    public static long getRealAmount(AEKey what) {
        // Unknown keys read as 0; a key held by several cells reads as their sum.
        return globalRealStorage.getOrDefault(what, Map.of()).values().stream().mapToLong(Long::longValue).sum();
    }

    public static void updateConfig() {
        isEnabled = true;
    }

    public static boolean isEnabled() {
        return isEnabled;
    }

    // ---- 实例字段 ----
    private Object2LongOpenHashMap<AEKey> storage;
    @NotNull
    private final ItemStack itemStack;
    @NotNull
    private final InfiniteCellItem cellType;
    @Nullable
    private final ISaveProvider saveProvider;
    @Nullable
    private final InfiniteCellSavedData savedData;
    @Nullable
    private UUID cellId;
    /**
     * False from markChanged until persist runs; persist does nothing while it is true.
     */
    private boolean isPersisted = false;
    private boolean cardInverterInstalled = false;
    private boolean cardFuzzyInstalled = false;
    /**
     * Accepts everything until updatePartitionState builds it from the cell's config.
     */
    private IPartitionList partitionList = IPartitionList.builder().build();

    /**
     * The steps are ordered: storage is loaded before rebuildGlobalMap reads it, and the upgrade
     * flags are set before updatePartitionState reads the fuzzy flag. The item metadata is synced
     * only when SavedData is available. The cell then starts out persisted.
     */
    public InfiniteCellInventory(@NotNull ItemStack itemStack, @NotNull InfiniteCellItem cellType, @Nullable ISaveProvider saveProvider) {
        this.storage = new Object2LongOpenHashMap<>();
        this.itemStack = itemStack;
        this.cellType = cellType;
        this.saveProvider = saveProvider;
        this.cellId = IInfiniteCell.getCellId(itemStack);
        this.savedData = InfiniteCellStorageManager.getCurrentData();
        updateConfig();
        loadFromStorage();
        rebuildGlobalMap();
        updateUpgradeState();
        updatePartitionState();
        if (savedData != null) {
            syncItemMetadata();
        }
        isPersisted = true;
    }

    private void loadFromStorage() {
        if (savedData != null && cellId != null) {
            storage = savedData.getOrCreateCellStorage(cellId);
        } else {
            storage = new Object2LongOpenHashMap<>();
        }
    }

    private void saveToStorage() {
        if (savedData != null && cellId != null) {
            savedData.markStorageDirty(cellId);
        } else if (savedData != null && !storage.isEmpty()) {
            DebugLogger.warn("Infinite cell attempted to save non-empty storage without a UUID.");
        } else if (savedData == null && !storage.isEmpty()) {
            DebugLogger.warn("Infinite cell {} changed without server-side SavedData. Changes may not persist correctly.", cellId);
        }
    }

    /**
     * Gives the stack an id the first time non-empty storage needs saving, and switches storage to
     * SavedData's map for that id.
     */
    @Nullable
    private UUID ensureCellIdForStoredData() {
        if (cellId == null && !storage.isEmpty()) {
            cellId = IInfiniteCell.getOrCreateCellId(itemStack);
            if (savedData != null) {
                storage = savedData.getOrCreateCellStorage(cellId);
            }
        }
        return cellId;
    }

    private void rebuildGlobalMap() {
        for (var entry : storage.object2LongEntrySet()) {
            long amount = entry.getLongValue();
            if (amount > 0) {
                updateRealAmount(cellId, entry.getKey(), amount);
            }
        }
    }

    /**
     * The id is ensured first, so the save, the operator record and the tooltip broadcast all use
     * the same id. With a save provider the host decides when persist runs; without one it runs
     * here.
     */
    private void markChanged(@Nullable Player player) {
        ensureCellIdForStoredData();
        UUID changedCellId = cellId;
        saveToStorage();
        // 记录最后操作者
        if (savedData != null && player != null && changedCellId != null) {
            savedData.markPlayerOperation(changedCellId, player);
        }
        if (changedCellId != null) {
            InfiniteCellStorageManager.broadcastTooltipSnapshot(changedCellId);
        }
        // Cleared before saving, so the following persist actually syncs the metadata.
        isPersisted = false;
        if (saveProvider != null) {
            saveProvider.saveChanges();
        } else {
            persist();
        }
    }

    @Override
    public void persist() {
        if (isPersisted) {
            return;
        }

        syncItemMetadata();
        isPersisted = true;
    }

    /**
     * Empty storage clears the id, so the next real insert gives the stack a fresh UUID. Otherwise
     * at most 10 positive stacks go into the tooltip, in the hash map's iteration order: with 12
     * keys, 10 are shown and which 10 follows that order.
     */
    private void syncItemMetadata() {
        if (storage.isEmpty()) {
            cellId = null;  // 存储为空时重置 cellId
            IInfiniteCell.clearCellId(itemStack);
            IInfiniteCell.setUsedTypes(itemStack, 0);
            IInfiniteCell.setStoredItemCount(itemStack, 0);
            IInfiniteCell.setCellState(itemStack, CellState.EMPTY);
            IInfiniteCell.setTooltipShowStacks(itemStack, List.of());
            return;
        }

        IInfiniteCell.setUsedTypes(itemStack, storage.size());
        IInfiniteCell.setStoredItemCount(itemStack, getStoredItemCount());
        IInfiniteCell.setCellState(itemStack, getStatus());

        List<GenericStack> tooltipStacks = new ArrayList<>();
        int count = 0;
        for (var entry : storage.object2LongEntrySet()) {
            if (entry.getLongValue() <= 0) {
                continue;
            }

            if (count >= 10) {
                break;
            }

            tooltipStacks.add(new GenericStack(entry.getKey(), entry.getLongValue()));
            count++;
        }
        IInfiniteCell.setTooltipShowStacks(itemStack, tooltipStacks);
    }

    /**
     * Negative amounts count as zero, so they never lower the total.
     */
    private long getStoredItemCount() {
        long total = 0;
        for (var entry : storage.object2LongEntrySet()) {
            total += Math.max(0, entry.getLongValue());
        }
        return total;
    }

    private void updateUpgradeState() {
        IUpgradeInventory upgrades = cellType.getUpgrades(itemStack);
        this.cardInverterInstalled = upgrades.isInstalled(AEItems.INVERTER_CARD);
        this.cardFuzzyInstalled = upgrades.isInstalled(AEItems.FUZZY_CARD);
    }

    /**
     * The fuzzy mode is applied only when a fuzzy card is installed; the config keys always become
     * the list.
     */
    private void updatePartitionState() {
        boolean hasFuzzy = cardFuzzyInstalled;
        ConfigInventory config = cellType.getConfigInventory(itemStack);
        FuzzyMode fuzzyMode = cellType.getFuzzyMode(itemStack);
        IPartitionList.Builder builder = IPartitionList.builder();
        if (hasFuzzy) {
            builder.fuzzyMode(fuzzyMode);
        }
        if (config != null) {
            builder.addAll(config.keySet());
        }
        this.partitionList = builder.build();
    }

    /**
     * An empty list accepts every key. With an inverter card the list acts as a blacklist: if the
     * list holds only stone, stone is refused and everything else is accepted.
     */
    private boolean matchesPartition(AEKey what) {
        if (partitionList.isEmpty()) {
            return true;
        }
        boolean hasInverter = cardInverterInstalled;
        IncludeExclude mode = hasInverter ? IncludeExclude.BLACKLIST : IncludeExclude.WHITELIST;
        return partitionList.matchesFilter(what, mode);
    }

    @Override
    public CellState getStatus() {
        if (storage.isEmpty()) {
            return CellState.EMPTY;
        }
        return CellState.NOT_EMPTY;
    }

    @Override
    public double getIdleDrain() {
        return cellType.getIdleDrain();
    }

    @Override
    public boolean canFitInsideCell() {
        return true;
    }

    @Override
    public long insert(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0) return 0L;

        if (!matchesPartition(what)) {
            return 0L;
        }

        AEKey keyToStore = what;

        // When the inserting player turned on NBT stripping, an item key is rebuilt from the item
        // alone, so tagged variants are stored under one plain key.
        if ((boolean) source.player().map(player -> shouldStripNbtForPlayer(player.m_20148_())).orElse(false) && what instanceof AEItemKey itemKey) {
            keyToStore = AEItemKey.of(itemKey.getItem(), null);
        }

        // A simulated insert changes nothing but still returns the requested amount below.
        if (mode == Actionable.MODULATE) {
            // The first real insert gives an id-less cell its UUID and switches it to SavedData's
            // map for that id.
            if (cellId == null) {
                cellId = IInfiniteCell.getOrCreateCellId(itemStack);
                if (savedData != null) {
                    storage = savedData.getOrCreateCellStorage(cellId);
                }
            }
            long current = storage.getLong(keyToStore);
            long newAmount = current + amount;

            // Item keys are capped at their max stack size: with a max of 64, 60 stored and 10
            // inserted, 70 becomes 64. Other key types return -1 and are not capped.
            int itemStackLimit = getItemStackLimit(keyToStore);
            if (itemStackLimit > 0 && newAmount > itemStackLimit) {
                newAmount = itemStackLimit;
            }

            // Nothing is saved or broadcast when the amount did not change, for example when it is
            // already at the cap.
            if (newAmount != current) {
                storage.put(keyToStore, newAmount);
                updateRealAmount(cellId, keyToStore, newAmount);
                markChanged((Player) source.player().orElse(null));
            }
        }
        // The full requested amount is returned in both modes, whatever the cap kept.
        return amount;
    }

    private int getItemStackLimit(AEKey key) {
        if (key instanceof AEItemKey itemKey) {
            return itemKey.getMaxStackSize();
        }
        return -1;
    }

    @Override
    public long extract(AEKey what, long amount, Actionable mode, IActionSource source) {
        if (amount <= 0) return 0L;

        long current = storage.getLong(what);
        if (current <= 0) return 0L;

        // 无玩家上下文的提取请求直接返回请求量，不消耗格子库存。
        boolean isCraftingSystemRequest = source.player().isEmpty();

        if (isCraftingSystemRequest) {
            return amount;
        }

        // 玩家未开启真实数量显示时同样不消耗库存
        if (source.player().isPresent() &&
            !shouldShowRealAmountForViewer(source.player().get().m_20148_())) {
            return amount;
        }

        // Only players who see real amounts reach here. With 5 stored and 10 requested, 5 are
        // taken, and a MODULATE removes the key from storage and from the global map.
        long taken = Math.min(amount, current);

        if (mode == Actionable.MODULATE) {
            long newAmount = current - taken;
            if (newAmount > 0) {
                storage.put(what, newAmount);
                updateRealAmount(cellId, what, newAmount);
            } else {
                storage.removeLong(what);
                updateRealAmount(cellId, what, 0);
            }
            markChanged((Player) source.player().orElse(null));
        }
        return taken;
    }

    @Override
    public void getAvailableStacks(KeyCounter out) {
        // The real or fake choice is made once per listing, for the viewer set on this thread or
        // by the fallback rule.
        boolean showReal = shouldShowRealAmountForCurrentViewer();

        for (var entry : storage.object2LongEntrySet()) {
            long actualAmount = entry.getLongValue();
            if (actualAmount <= 0) {
                continue;
            }

            if (showReal) {
                out.add(entry.getKey(), actualAmount);
            } else {
                out.add(entry.getKey(), FAKE_AMOUNT);
            }
        }
    }

    @Override
    public Component getDescription() {
        // The cell is described by its item stack, not by its cell type.
        return itemStack.m_41786_();
    }
}
