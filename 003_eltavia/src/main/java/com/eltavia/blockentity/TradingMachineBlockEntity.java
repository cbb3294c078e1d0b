/*
 * Turns repeatable FTB Quests quests into machine trades: quests whose consuming item tasks take a
 * listed currency become buys, and quests that consume other items and reward a currency become
 * sells. Each server tick, tick() handles the power timeout, idle sleep, periodic
 * rebuildTradeCache(), queued transactions and one autonomous trade of the selected quest. All of
 * these funnel into executeTradeAtomically(), which validates first and then extracts inputs,
 * charges EU, inserts outputs and runs command rewards. Outcomes feed statistics, a bounded
 * history and events sent to attached ComputerCraft computers. State lives in fields saved to NBT,
 * mirrored to menus through ContainerData and exposed through Forge capabilities.
 */
package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.eltavia.EltaViaMod;
import com.eltavia.gui.TradingMachineMenu;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.registry.EltaViaBlockEntities;

import dan200.computercraft.api.peripheral.IComputerAccess;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.ServerQuestFile;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.ChoiceReward;
import dev.ftb.mods.ftbquests.quest.reward.CommandReward;
import dev.ftb.mods.ftbquests.quest.reward.ItemReward;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.ItemTask;
import dev.ftb.mods.ftbquests.quest.task.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.atomic.AtomicInteger;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Trading Machine — converts FTB Quest item-consumption tasks acting as currency
 * into trades; dependency filtering uses areDependenciesComplete.
 */
public class TradingMachineBlockEntity extends BlockEntity implements MenuProvider {

    // ─── Registry of loaded instances ─────────────────────────────────────────
    private static final Set<TradingMachineBlockEntity> LOADED_INSTANCES =
            Collections.synchronizedSet(Collections.newSetFromMap(new WeakHashMap<>()));

    /**
     * Returns a fresh list copied while holding the set's lock, because iterating a synchronized
     * set needs external locking. Callers can then loop without blocking registration in onLoad or
     * removal. Entries are held weakly, so an instance that is collected without being removed
     * simply drops out.
     */
    public static Iterable<TradingMachineBlockEntity> getAllLoadedInstances() {
        synchronized (LOADED_INSTANCES) {
            return new ArrayList<>(LOADED_INSTANCES);
        }
    }

    // ─── Constants ────────────────────────────────────────────────────────────
    private static final int CURRENCY_SLOTS = 16;
    /**
     * Output slots follow the currency slots in the combined handler, so combined slot 16 is
     * output slot 0. Inventory events add 17 to an output slot index, giving 1-based positions in
     * that same layout.
     */
    private static final int OUTPUT_SLOTS = 16;
    private static final int SCAN_INTERVAL = 200; // 10 seconds (20 TPS)
    /**
     * tick() counts awake ticks in inactivityTicks and sleeps once the count exceeds this value.
     * The machine therefore goes dormant on the 101st tick that passes without a successful trade,
     * an inventory change or a wakeFromIdle call.
     */
    public static final int IDLE_TIMEOUT_TICKS = 20 * 5; // 5 seconds
    /**
     * queueTrade, the immediate-execution calls and NBT loading all refuse or stop adding entries
     * once the queue holds this many.
     */
    public static final int MAX_QUEUE_SIZE = 32;
    public static final int MAX_HISTORY = 25;
    /**
     * Upper bound on the queue entries processTransactionQueue handles in one tick; further
     * entries wait for later ticks.
     */
    public static final int MAX_TRADES_PER_TICK = 32;
    public static final long EU_CAPACITY = 200_000L;
    /**
     * Charged per unit of count when GregTech is loaded, so a count of 3 needs and consumes 3,000
     * EU. recordTxSuccess adds the same figure to the energy statistics and history even when
     * GregTech is absent.
     */
    public static final long EU_PER_TRADE = 1_000L;
    public static final long GT_INPUT_VOLTAGE = 32L;
    /**
     * acceptEnergyFromNetwork takes at most this many amps per call.
     */
    public static final long GT_INPUT_AMPS = 2L;
    public static final long GT_EU_PER_TICK = GT_INPUT_VOLTAGE * GT_INPUT_AMPS; // 64 EU/t
    /**
     * powered stays true until more than four ticks pass without energy arriving, so it clears on
     * the fifth silent tick. Stored EU still counts as power in isPowered.
     */
    private static final int POWERED_TIMEOUT_TICKS = 4;
    public static final int LOTTERY_CUT_PERCENT = 25;

    // ─── Accepted currency items (namespace:localName) ────────────────────────
    private static final Set<String> ACCEPTED_CURRENCIES = Set.of(
        "gtmutils:doge_coin",
        "kubejs:scavenger_scrap",
        "kubejs:lunarian_coin",
        "kubejs:automata_cheque",
        "gtmutils:ancient_gold_coin",
        "minecraft:nautilus_shell"
    );

    // ─── Enums ────────────────────────────────────────────────────────────────
    public enum RedstoneMode { DEFAULT, INVERTED, PULSE }

    // ─── Static records ───────────────────────────────────────────────────────
    private record ChoiceRewardGroup(int groupIndex, ChoiceReward choiceReward) {}

    /**
     * Client-facing choice option. Item options carry a stack and an empty commandTitle; other
     * options carry an empty stack and use their title for both text fields.
     */
    public record ChoiceEntry(ItemStack itemStack, String commandTitle, String displayName) {}
    public record TradeChoiceGroup(int groupIndex, List<ChoiceEntry> options) {}
    /**
     * One consuming item task of a quest. currencyItem is a one-item copy of the task stack, used
     * only for matching, and price is the task's max progress, which is the number of units
     * consumed per trade.
     */
    public record TaskRequirement(long taskId, ItemStack currencyItem, long price) {}

    /**
     * Server-side trade that keeps live FTB Quests objects (the Quest and its reward instances),
     * which dependency checks and claiming need. The group indexes in choiceGroups line up with
     * the arrays in selectedChoices.
     */
    public record ServerTradeEntry(
            long questId,
            Quest quest,
            String questTitle,
            String questSubtitle,
            List<TaskRequirement> requirements,
            List<ItemStack> itemRewards,
            List<CommandReward> commandRewards,
            List<ChoiceRewardGroup> choiceGroups
    ) {}

    /**
     * Client-safe counterpart built by getTradeListForPlayer, holding only copied stacks and
     * flattened titles.
     */
    public record TradeEntry(
            long questId,
            String questTitle,
            String questSubtitle,
            List<TaskRequirement> requirements,
            List<ItemStack> itemRewards,
            List<String> commandRewardTitles,
            List<TradeChoiceGroup> choiceGroups
    ) {}

    /**
     * A pending request; count is how many times the trade runs within one executeTradeAtomically
     * call.
     */
    public record QueueEntry(String txId, long questId, int count) {}

    /**
     * History row. timestamp is in epoch seconds and result is "success" or "failed"; failures
     * carry an empty txId and zero energyCost.
     */
    public record TransactionRecord(
            String txId,
            String tradeId,
            String tradeTitle,
            long timestamp,
            String result,
            @Nullable String errorCode,
            long energyCost,
            int count
    ) {}

    /**
     * Last-failure snapshot written by setLastError. timestamp is in epoch seconds, severity is
     * "error" or "warning", and context is filled only for insufficient_inputs.
     */
    public record ErrorRecord(
            String errorCode,
            String errorMessage,
            long timestamp,
            String affectedTradeId,
            @Nullable String affectedTradeTitle,
            @Nullable Map<String, Object> context,
            String severity
    ) {}

    /**
     * Tracks a single dependency-approval request: pending while it waits for an answer, then
     * decided, with approved holding the answer. The three flags are volatile, so writes become
     * visible to other threads; the remaining fields are plain.
     */
    public static class ApprovalState {
        public volatile boolean pending = false;
        public volatile boolean approved = false;
        public volatile boolean decided = false;
        public String requestedUsername = null;
        public UUID requestedUUID = null;
        public long requestedAt = 0;
        public long expiresAt = 0;

        public void clear() {
            pending = false;
            approved = false;
            decided = false;
            requestedUsername = null;
            requestedUUID = null;
            requestedAt = 0;
            expiresAt = 0;
        }
    }

    // ─── Inventories ──────────────────────────────────────────────────────────
    
    private class CombinedInventoryHandler implements net.minecraftforge.items.IItemHandler {
        /**
         * Presents both inventories as 32 slots: 0–15 are currency and 16–31 are output. Inserts
         * reach only the currency half, while extracts reach both halves. Example: slot 20 maps to
         * output slot 4, and slot 32 or -1 is out of range and behaves as empty.
         */
        @Override
        public int getSlots() { 
            return CURRENCY_SLOTS + OUTPUT_SLOTS; 
        }

        @Override
        @Nonnull
        public ItemStack getStackInSlot(int slot) {
            if (slot < 0 || slot >= getSlots()) return ItemStack.f_41583_;
            return slot < CURRENCY_SLOTS ? currencyInventory.getStackInSlot(slot) : outputInventory.getStackInSlot(slot - CURRENCY_SLOTS);
        }

        @Override
        @Nonnull
        public ItemStack insertItem(int slot, @Nonnull ItemStack stack, boolean simulate) {
            // An out-of-range insert returns the whole stack, which means nothing was accepted.
            if (slot < 0 || slot >= getSlots()) return stack;
            if (slot < CURRENCY_SLOTS) {
                return currencyInventory.insertItem(slot, stack, simulate);
            }
            return stack; // Output slots accept no insertion
        }

        @Override
        @Nonnull
        public ItemStack extractItem(int slot, int amount, boolean simulate) {
            if (slot < 0 || slot >= getSlots()) return ItemStack.f_41583_;
            return slot < CURRENCY_SLOTS 
                    ? currencyInventory.extractItem(slot, amount, simulate) 
                    : outputInventory.extractItem(slot - CURRENCY_SLOTS, amount, simulate);
        }

        @Override
        public int getSlotLimit(int slot) {
            if (slot < 0 || slot >= getSlots()) return 0;
            return slot < CURRENCY_SLOTS ? currencyInventory.getSlotLimit(slot) : outputInventory.getSlotLimit(slot - CURRENCY_SLOTS);
        }

        @Override
        public boolean isItemValid(int slot, @Nonnull ItemStack stack) {
            if (slot < 0 || slot >= getSlots()) return false;
            // Output slots report every item as invalid, matching insertItem's refusal.
            return slot < CURRENCY_SLOTS && currencyInventory.isItemValid(slot, stack);
        }
    }

    /**
     * Accepts any non-empty stack; currency is matched per trade, not on insert. Each change marks
     * the entity for saving, wakes it from idle and emits a 1-based slot event, so slot 0 reports
     * 1.
     */
    private final net.minecraftforge.items.ItemStackHandler currencyInventory = new ItemStackHandler(CURRENCY_SLOTS) {
        @Override
        public boolean isItemValid(int slot, ItemStack stack) {
            return !stack.m_41619_();
        }

        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
            wakeFromIdle("inventory");
            queueEventAll("trading_machine_inventory_changed", slot + 1);
        }
    };

    /**
     * Changes here also wake the machine, so a player pulling outputs resets the idle countdown.
     * Event slots start at 17 to follow the currency slots, so output slot 0 reports 17.
     */
    private final net.minecraftforge.items.ItemStackHandler outputInventory = new ItemStackHandler(OUTPUT_SLOTS) {
        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
            wakeFromIdle("inventory");
            queueEventAll("trading_machine_inventory_changed", slot + 17);
        }
    };

    /**
     * Returned for capability queries that give no side, and by getCombinedHandler.
     */
    private final net.minecraftforge.items.IItemHandler combinedHandler = new CombinedInventoryHandler();

    /**
     * These optionals are invalidated by invalidateCaps and rebuilt by reviveCaps, which is why
     * the fields are not final.
     */
    private LazyOptional<net.minecraftforge.items.IItemHandler> currencyCapability = LazyOptional.of(() -> currencyInventory);
    private LazyOptional<net.minecraftforge.items.IItemHandler> outputCapability = LazyOptional.of(() -> outputInventory);

    // ─── GTCEU power ──────────────────────────────────────────────────────────
    private boolean powered = false;
    /**
     * Ticks since the energy container last received power. Both energy entry points reset it, and
     * tick() advances it only while powered.
     */
    private int ticksSinceEnergy = 0;
    /**
     * Buffered EU, clamped to EU_CAPACITY on insert and floored at zero when trades are charged.
     */
    private long euStored = 0;
    private net.minecraftforge.common.util.LazyOptional<IEnergyContainer> energyCap =
            net.minecraftforge.common.util.LazyOptional.of(this::buildEnergyContainer);

    /**
     * Created lazily by getCoverHolder, and only when a GregTech-family integration is loaded;
     * coverableCap then wraps it. Otherwise the holder stays null and coverableCap stays empty.
     */
    private EltaViaCoverHolder coverHolder;
    private net.minecraftforge.common.util.LazyOptional<ICoverable> coverableCap = net.minecraftforge.common.util.LazyOptional.empty();

    // ─── CC peripheral ────────────────────────────────────────────────────────
    private final Set<IComputerAccess> attachedComputers = new CopyOnWriteArraySet<>();

    // ─── Access control ───────────────────────────────────────────────────────
    @Nullable private UUID ownerUUID = null;
    /**
     * Owner identity. canUserModify grants access to this UUID, tryExecuteTrade uses it as the
     * dependency filter, and resolveCommandPlayer falls back to it when the command user is
     * offline.
     */
    @Nullable private String ownerName = null;
    /**
     * Extra users allowed by canUserModify; addToWhitelist keeps the list free of duplicates.
     */
    private List<UUID> whitelist = new ArrayList<>();

    // ─── Control state ────────────────────────────────────────────────────────
    private RedstoneMode redstoneMode = RedstoneMode.DEFAULT;
    /**
     * Script pause blocks both autonomous and manual trades, unlike redstone pause, which manual
     * calls skip.
     */
    private boolean scriptPaused = false;
    /**
     * The previous tick's signal, kept so PULSE mode can detect a rising edge.
     */
    private boolean lastRedstoneSignal = false;
    /**
     * Set on a rising edge in PULSE mode and cleared after the next autonomous attempt, so each
     * pulse permits one trade attempt.
     */
    private boolean pulsePending = false;
    /**
     * Player whose online session runs command rewards. getFilteredTradeCache also uses this
     * player as a fallback dependency user.
     */
    @Nullable private UUID commandUserUUID = null;
    @Nullable private String commandUserName = null;
    /**
     * Player whose quest progress gates executeTradeAtomically. It is set directly or after an
     * accepted approval request.
     */
    @Nullable private UUID dependencyUserUUID = null;
    @Nullable private String dependencyUserName = null;
    private final ApprovalState approvalState = new ApprovalState();

    // ─── Idle state ───────────────────────────────────────────────────────────
    private boolean isIdle = false;
    /**
     * Readiness on the previous tick, so the ready event fires only on a change from false to
     * true.
     */
    private boolean wasReady = false;
    private String lastWakeReason = "none";
    /**
     * Counts awake ticks since the last wake or successful trade; tick() puts the machine to sleep
     * once it passes IDLE_TIMEOUT_TICKS.
     */
    private int inactivityTicks = 0;

    // ─── Transaction queue ────────────────────────────────────────────────────
    private final java.util.ArrayDeque<QueueEntry> transactionQueue = new java.util.ArrayDeque<>();
    /**
     * Oldest-first ring of at most MAX_HISTORY records, trimmed by addTransactionRecord.
     */
    private final java.util.ArrayDeque<TransactionRecord> history = new java.util.ArrayDeque<>();

    // ─── Statistics ───────────────────────────────────────────────────────────
    private long statUpstartMs = System.currentTimeMillis();
    private long statTotalTx = 0;
    private long statSuccessTx = 0;
    private long statFailedTx = 0;
    /**
     * Highest transactions-per-second rate seen in any window that updateThroughput has closed.
     */
    private double statPeakThroughput = 0.0;
    private long statTotalEnergyConsumed = 0;
    private long statLastTxTime = 0;
    private long statCacheMisses = 0;
    /**
     * Exponential moving average of the queue depth, updated once per awake tick. It is not saved,
     * so it restarts at zero after loading.
     */
    private double statAvgQueueDepth = 0.0;
    private int statMaxQueueDepth = 0;
    /**
     * Units consumed per item registry id across successful trades, merged by recordTxSuccess and
     * saved as a compound tag.
     */
    private final ConcurrentHashMap<String, Long> statCurrencyTotals = new ConcurrentHashMap<>();
    private double statLotteryDogeGiven = 0.0;
    /**
     * Last TeamData resolved for a dependency user. getFilteredTradeCache falls back to it when
     * the chosen player is offline, and setDependencyUser resets it.
     */
    @Nullable private transient TeamData cachedDepTeamData = null;

    // Per-second throughput tracking
    private int txWindowCount = 0;
    /**
     * Start of the current throughput window; updateThroughput closes the window on the first
     * transaction that arrives at least one second later.
     */
    private long txWindowStartMs = System.currentTimeMillis();

    // ─── Overflow buffer (output items waiting for space) ─────────────────────
    private final List<ItemStack> overflowBuffer = new ArrayList<>();

    // ─── Error state ──────────────────────────────────────────────────────────
    @Nullable private ErrorRecord lastError = null;

    // ─── TX ID generation ─────────────────────────────────────────────────────
    private final AtomicInteger txCounter = new AtomicInteger(0);

    // ─── Trade selection & cache ──────────────────────────────────────────────
    private long selectedQuestId = -1L;
    /**
     * Starts at zero, so the first awake tick rebuilds the cache. Afterwards it counts down from
     * SCAN_INTERVAL, and wakeFromIdle or forceRebuildCache sets it back to zero.
     */
    private int scanCooldown = 0;
    /**
     * Replaced wholesale on each rebuild rather than changed in place, so lists handed out earlier
     * keep their contents. It is empty after loading until the first rebuild.
     */
    private List<ServerTradeEntry> tradeCache = new ArrayList<>();

    // Keyed by questId, saved to NBT
    private final Map<Long, int[]> selectedChoices = new HashMap<>();

    // ─── Sync cache (client-side only) ────────────────────────────────────────
    private final int[] syncCache = new int[7];

    // ─── ContainerData (7 values for GUI sync) ────────────────────────────────
    private final ContainerData syncData = new ContainerData() {
        // On the client, the menu reads values that were pushed into syncCache. On the server,
        // each index is computed live.
        @Override
        public int m_6413_(int index) {
            if (f_58857_ != null && f_58857_.f_46443_) {
                if (index >= 0 && index < syncCache.length) return syncCache[index];
                return 0;
            }
            return switch (index) {
                // The 64-bit selectedQuestId is split into two ints. Example: 0x0000000500000003
                // sends 3 at index 0 and 5 at index 1, and -1 sends -1 at both indexes.
                case 0 -> (int) (selectedQuestId & 0xFFFFFFFFL);
                case 1 -> (int) (selectedQuestId >>> 32);
                case 2 -> hasSufficient() ? 1 : 0;
                // Energy as a whole percentage. Example: 50,000 of 200,000 EU gives 25.
                case 3 -> (int) (euStored * 100L / EU_CAPACITY);
                case 4 -> redstoneMode.ordinal();
                case 5 -> scriptPaused ? 1 : 0;
                case 6 -> isIdle ? 1 : 0;
                default -> 0;
            };
        }

        // Called when synced values arrive. Every index is cached, and indexes 0 and 1 are
        // stitched back into selectedQuestId, each write keeping the other half intact.
        @Override
        public void m_8050_(int index, int value) {
            if (index >= 0 && index < syncCache.length) syncCache[index] = value;
            if (index == 0) {
                // Masking the int with 0xFFFFFFFFL keeps a negative low half from sign-extending
                // into the high bits.
                selectedQuestId = (selectedQuestId & 0xFFFFFFFF00000000L) | (value & 0xFFFFFFFFL);
            } else if (index == 1) {
                selectedQuestId = ((long) value << 32) | (selectedQuestId & 0xFFFFFFFFL);
            }
        }

        // Must match the length of syncCache and the seven cases of the server-side switch.
        @Override
        public int m_6499_() { return 7; }
    };

    // ─── Constructor & tick ───────────────────────────────────────────────────
    public TradingMachineBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.TRADING_MACHINE.get(), pos, state);
        // The cover holder is created eagerly when any GregTech-family integration is loaded, so
        // covers exist before NBT loading or capability queries need them.
        if (EltaViaMod.GTCEU_LOADED || EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
            getCoverHolder(); // instantiate on construct
        }
    }

    /**
     * Static ticker. Its steps run in order, and the idle check cuts off everything after the
     * cover tick and power bookkeeping.
     */
    public static void tick(Level level, BlockPos pos, BlockState state, TradingMachineBlockEntity be) {
        // Runs on the server only; the client relies on synced data.
        if (level.f_46443_) return;

        // ── Cover holder tick ─────────────────────────────────────────────────
        if ((EltaViaMod.GTCEU_LOADED || EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && be.coverHolder != null) {
            // Covers tick even while the machine is idle, because this step runs before the idle
            // return.
            be.coverHolder.serverTick();
        }

        // ── 1. Power update (GT only) ─────────────────────────────────────────
        if (EltaViaMod.GTCEU_LOADED && be.powered) {
            // Counts only while powered. After five ticks without energy, powered drops, but
            // stored EU still keeps isPowered true.
            be.ticksSinceEnergy++;
            if (be.ticksSinceEnergy > POWERED_TIMEOUT_TICKS) {
                be.powered = false;
                be.ticksSinceEnergy = 0;
                be.m_6596_();
            }
        }

        // ── 2. Idle check ─────────────────────────────────────────────────────
        if (be.isIdle) return; // dormant until wakeFromIdle()

        // ── 3. Drain overflow buffer ──────────────────────────────────────────
        be.drainOverflowBuffer();

        // ── 4. Inactivity check ───────────────────────────────────────────────
        be.inactivityTicks++;
        // Sleeps after 100 awake ticks without a wake. The overflow drain above can reset the
        // counter by itself, because inserting into the output inventory calls wakeFromIdle.
        if (be.inactivityTicks > IDLE_TIMEOUT_TICKS) {
            be.enterIdle();
            return;
        }

        // ── 5. Cache scan interval ────────────────────────────────────────────
        be.scanCooldown--;
        // scanCooldown is zero right after a wake, so a woken machine rebuilds its trade list on
        // its first tick.
        if (be.scanCooldown <= 0) {
            be.scanCooldown = SCAN_INTERVAL;
            be.rebuildTradeCache();
        }

        // ── 6. Always process pending queue entries ───────────────────────────
        be.processTransactionQueue();

        // ── 7. Edge-detect ready state for the ready event ────────────────────
        boolean nowReady = be.isReadyToExecute();
        // The ready event fires only on the rising edge of readiness.
        if (nowReady && !be.wasReady) {
            be.queueEventAll("trading_machine_ready");
        }
        be.wasReady = nowReady;

        // ── 8. Redstone gating ────────────────────────────────────────────────
        if (be.f_58857_ != null) {
            boolean signal = be.f_58857_.m_276867_(be.f_58858_);
            // In PULSE mode, a rising edge arms one trade. Edges are only seen while awake,
            // because this step runs after the idle return.
            if (be.redstoneMode == RedstoneMode.PULSE && signal && !be.lastRedstoneSignal) {
                be.pulsePending = true;
            }
            be.lastRedstoneSignal = signal;
        }

        // ── 9. Trade execution (autonomous) ───────────────────────────────────
        if (be.transactionQueue.isEmpty() && be.selectedQuestId != -1L
                && !be.scriptPaused && !be.isPausedByRedstone()) {
            // Autonomous trades run only when the queue is empty, so queued requests keep
            // priority. A queue longer than 32 entries, the most processTransactionQueue handles
            // per tick, therefore holds off autonomous trading until it is drained.
            be.tryExecuteTrade();
            // Clears the pulse after any attempt, successful or not, so the next trade needs a new
            // pulse.
            if (be.redstoneMode == RedstoneMode.PULSE) {
                be.pulsePending = false;
            }
        }
    }

    // ─── Trade cache rebuild ──────────────────────────────────────────────────

    private void rebuildTradeCache() {
        // Without a loaded quest file the cache becomes empty, so every trade lookup fails until
        // the file is present.
        if (ServerQuestFile.INSTANCE == null) {
            tradeCache = List.of();
            return;
        }

        // ── Forward direction: currency consumed → item reward ────────────────
        // Pass 1: collect all currency-acting tasks grouped by quest ID.
        Map<Long, List<TaskRequirement>> byQuest = new java.util.LinkedHashMap<>();
        // Linked maps keep quests in the order their tasks appear in the quest file, and that
        // order becomes the trade list order.
        Map<Long, Quest> questMap = new java.util.LinkedHashMap<>();

        for (Task task : ServerQuestFile.INSTANCE.getAllTasks()) {
            // Only tasks that consume their items count; tasks that merely detect items are
            // ignored.
            if (task instanceof ItemTask it && it.consumesResources()) {
                ResourceLocation key = ForgeRegistries.ITEMS.getKey(it.getItemStack().m_41720_());
                // Matching uses the registry id string, so tag data on the task stack does not
                // affect currency detection here.
                if (key != null && ACCEPTED_CURRENCIES.contains(key.toString())) {
                    Quest quest = it.getQuest();
                    long qid = quest.id;
                    questMap.putIfAbsent(qid, quest);
                    ItemStack icon = it.getItemStack().m_41777_();
                    icon.m_41764_(1);
                    byQuest.computeIfAbsent(qid, k -> new ArrayList<>())
                          .add(new TaskRequirement(it.id, icon, it.getMaxProgress()));
                }
            }
        }

        // Pass 2: append non-currency consumable tasks to each matched forward quest.
        for (Task task : ServerQuestFile.INSTANCE.getAllTasks()) {
            if (task instanceof ItemTask it && it.consumesResources()) {
                long qid = it.getQuest().id;
                // Only quests already found to take a currency receive extra requirements here.
                // Quests with no currency task are left to the sell pass.
                if (!byQuest.containsKey(qid)) continue;
                ResourceLocation key = ForgeRegistries.ITEMS.getKey(it.getItemStack().m_41720_());
                if (key != null && ACCEPTED_CURRENCIES.contains(key.toString())) continue;
                ItemStack icon = it.getItemStack().m_41777_();
                icon.m_41764_(1);
                byQuest.get(qid).add(new TaskRequirement(it.id, icon, it.getMaxProgress()));
            }
        }

        List<ServerTradeEntry> result = new ArrayList<>();
        Set<Long> forwardQuestIds = new java.util.HashSet<>();
        for (Map.Entry<Long, List<TaskRequirement>> e : byQuest.entrySet()) {
            Quest q = questMap.get(e.getKey());
            boolean repeatable;
            // A failing canBeRepeated counts as not repeatable, which drops the quest.
            try { repeatable = q.canBeRepeated(); } catch (Throwable ex) { repeatable = false; }
            if (!repeatable) continue;
            ServerTradeEntry ste = buildServerTradeEntry(e.getKey(), q, e.getValue());
            // A quest must give at least one item, command or choice reward to be tradable.
            if (ste.itemRewards().isEmpty() && ste.commandRewards().isEmpty()
                    && ste.choiceGroups().isEmpty()) continue;
            result.add(ste);
            forwardQuestIds.add(e.getKey());
        }

        // ── Reverse direction: non-currency consumed → currency reward (sell) ──
        // Collect consumable non-currency tasks grouped by quest.
        Map<Long, List<TaskRequirement>> revByQuest = new java.util.LinkedHashMap<>();
        Map<Long, Quest> revQuestMap = new java.util.LinkedHashMap<>();

        for (Task task : ServerQuestFile.INSTANCE.getAllTasks()) {
            if (task instanceof ItemTask it && it.consumesResources()) {
                ResourceLocation key = ForgeRegistries.ITEMS.getKey(it.getItemStack().m_41720_());
                // Sell pass: tasks whose item is a listed currency are skipped, as are tasks whose
                // item has no registry id.
                if (key == null || ACCEPTED_CURRENCIES.contains(key.toString())) continue; // skip currency tasks

                long qid = it.getQuest().id;
                // Quests already accepted as buy trades are not listed a second time as sell
                // trades.
                if (forwardQuestIds.contains(qid)) continue; // quest already added as a forward trade
                Quest quest = it.getQuest();
                boolean repeatable;
                try { repeatable = quest.canBeRepeated(); } catch (Throwable ex) { repeatable = false; }
                if (!repeatable) continue;

                revQuestMap.putIfAbsent(qid, quest);
                ItemStack icon = it.getItemStack().m_41777_();
                icon.m_41764_(1);
                revByQuest.computeIfAbsent(qid, k -> new ArrayList<>())
                           .add(new TaskRequirement(it.id, icon, it.getMaxProgress()));
            }
        }

        for (Map.Entry<Long, List<TaskRequirement>> e : revByQuest.entrySet()) {
            ServerTradeEntry ste = buildServerTradeEntry(e.getKey(), revQuestMap.get(e.getKey()), e.getValue());
            // Must have at least one currency item reward to qualify as a sell offer
            boolean hasCurrencyReward = ste.itemRewards().stream().anyMatch(s -> {
                net.minecraft.resources.ResourceLocation rl = net.minecraftforge.registries.ForgeRegistries.ITEMS.getKey(s.m_41720_());
                return rl != null && ACCEPTED_CURRENCIES.contains(rl.toString());
            });
            if (!hasCurrencyReward) continue;
            result.add(ste);
        }

        // The refresh event fires only when the trade count changes, so changes in content that
        // keep the same size are silent.
        boolean sizeChanged = tradeCache.size() != result.size();
        tradeCache = result;
        if (sizeChanged) {
            queueEventAll("trading_machine_cache_refreshed");
        }
    }

    /**
     * Sorts the quest's rewards into item stacks, command rewards and choice groups; other reward
     * types are ignored.
     */
    private ServerTradeEntry buildServerTradeEntry(long qid, Quest quest, List<TaskRequirement> reqs) {
        List<ItemStack> itemRewards = new ArrayList<>();
        List<CommandReward> cmdRewards = new ArrayList<>();
        List<ChoiceRewardGroup> choiceGroups = new ArrayList<>();
        // Group indexes count only ChoiceRewards, in reward order, so the second choice reward is
        // group 1 whatever other rewards come before it.
        int groupIdx = 0;
        for (Reward r : quest.getRewards()) {
            if (r instanceof ItemReward ir) {
                // Copies the reward item with the reward's count, so later changes to these stacks
                // do not touch the quest.
                itemRewards.add(ir.getItem().m_255036_(ir.getCount()));
            } else if (r instanceof CommandReward cr) {
                cmdRewards.add(cr);
            } else if (r instanceof ChoiceReward chr) {
                choiceGroups.add(new ChoiceRewardGroup(groupIdx++, chr));
            }
        }

        String questTitle;
        try {
            // A blank or failing title falls back to "Quest"; a null or failing subtitle falls
            // back to an empty string.
            questTitle = flattenJsonText(quest.getRawTitle());
            if (questTitle == null || questTitle.isBlank()) questTitle = "Quest";
        } catch (Throwable e) {
            questTitle = "Quest";
        }
        String questSubtitle;
        try {
            questSubtitle = flattenJsonText(quest.getRawSubtitle());
            if (questSubtitle == null) questSubtitle = "";
        } catch (Throwable e) {
            questSubtitle = "";
        }

        return new ServerTradeEntry(qid, quest, questTitle, questSubtitle, reqs, itemRewards, cmdRewards, choiceGroups);
    }

    /* Strip Minecraft §x color codes and flatten JSON text components to plain string. */
    public static String flattenJsonText(String raw) {
        // Null stays null, and blank input returns the trimmed empty string.
        if (raw == null) return null;
        String s = raw.trim();
        if (s.isEmpty()) return s;
        // Only text that starts like JSON is parsed as a chat component; anything that fails to
        // parse falls through to plain stripping. Example: {"text":"§aGold"} becomes Gold.
        if (s.charAt(0) == '{' || s.charAt(0) == '[' || s.charAt(0) == '"') {
            try {
                Component c = Component.Serializer.m_130701_(s);
                if (c != null) return c.getString().replaceAll("§.", "");
            } catch (Throwable ignored) {}
        }
        // Removes each § together with the character after it. Example: "§6Coin §lPack" becomes
        // "Coin Pack".
        return s.replaceAll("§.", "");
    }

    // ─── Transaction queue processing ─────────────────────────────────────────

    private Object[] processSingleQueueEntry(QueueEntry entry) {
        // This overload runs with manual set to false, so redstone pause is enforced.
        return processSingleQueueEntry(entry, false);
    }

    /**
     * Expects entry to be the queue head. It runs the trade, removes the first element, records
     * the outcome in history and stats, and emits a completed or failed event.
     */
    private Object[] processSingleQueueEntry(QueueEntry entry, boolean manual) {
        Object[] result = executeTradeAtomically(entry.questId(), entry.count(), false, manual);
        // Removal happens after execution whatever the result, so a failing entry is dropped
        // rather than retried.
        transactionQueue.pollFirst();
        boolean success = result != null && result.length > 0 && Boolean.TRUE.equals(result[0]);
        String tradeId = questIdToTradeId(entry.questId());
        if (success) {
            recordTxSuccess(entry.txId(), entry.questId(), entry.count());
            queueEventAll("trading_machine_transaction_completed", entry.txId(), tradeId);
            return new Object[]{true, entry.txId()};
        } else {
            // The error code is the second array element when present. Example: {false, "paused",
            // ...} records "paused".
            String errCode = result != null && result.length > 1 ? String.valueOf(result[1]) : "unknown";
            recordTxFailure(entry.questId(), entry.count(), errCode);
            queueEventAll("trading_machine_transaction_failed", entry.txId(), tradeId, errCode);
            return result != null ? result : new Object[]{false, "unknown"};
        }
    }

    private Object[] processSingleQueueEntryQuiet(QueueEntry entry) {
        return processSingleQueueEntryQuiet(entry, false);
    }

    /**
     * Same flow as processSingleQueueEntry, but it emits no ComputerCraft events.
     */
    private Object[] processSingleQueueEntryQuiet(QueueEntry entry, boolean manual) {
        Object[] result = executeTradeAtomically(entry.questId(), entry.count(), false, manual);
        transactionQueue.pollFirst();
        boolean success = result != null && result.length > 0 && Boolean.TRUE.equals(result[0]);
        if (success) {
            recordTxSuccess(entry.txId(), entry.questId(), entry.count());
            return new Object[]{true, entry.txId()};
        } else {
            String errCode = result != null && result.length > 1 ? String.valueOf(result[1]) : "unknown";
            recordTxFailure(entry.questId(), entry.count(), errCode);
            return result != null ? result : new Object[]{false, "unknown"};
        }
    }

    /**
     * Runs up to MAX_TRADES_PER_TICK entries from the front, then updates the depth statistics
     * with whatever remains.
     */
    private void processTransactionQueue() {
        int processed = 0;
        while (!transactionQueue.isEmpty() && processed < MAX_TRADES_PER_TICK) {
            QueueEntry entry = transactionQueue.peekFirst();
            processSingleQueueEntry(entry);
            processed++;
        }
        // Update queue depth stats
        int depth = transactionQueue.size();
        if (depth > statMaxQueueDepth) statMaxQueueDepth = depth;
        // Exponential average with a 1 percent weight. Example: an average of 10 with a remaining
        // depth of 0 becomes 9.9.
        statAvgQueueDepth = statAvgQueueDepth * 0.99 + depth * 0.01;
    }

    // ─── Autonomous trade execution ───────────────────────────────────────────

    private void tryExecuteTrade() {
        // Autonomous single trade of the selected quest. Pre-checks return silently, without
        // touching lastError or history, so an unmet condition simply waits for a later tick.
        if (selectedQuestId == -1L) return;
        if (!isPowered()) return;

        ServerTradeEntry trade = findInCache(selectedQuestId);
        if (trade == null) return;

        // Dependency filter — uses ownerUUID as dep-filter user in autonomous mode
        if (ownerUUID != null && ServerQuestFile.INSTANCE != null && f_58857_ instanceof ServerLevel sl) {
            // The owner's dependency filter applies only while the owner is online; an offline
            // owner disables this filter.
            ServerPlayer ownerOnline = sl.m_7654_().m_6846_().m_11259_(ownerUUID);
            if (ownerOnline != null) {
                TeamData teamData = ServerQuestFile.INSTANCE.getOrCreateTeamData(ownerOnline);
                if (teamData == null || !teamData.areDependenciesComplete(trade.quest())) return;
            }
        }

        // Check pending choices
        int[] choices = selectedChoices.get(trade.questId());
        // Every choice group needs a non-negative choice. A missing array, or one too short for a
        // group, counts as unchosen.
        for (ChoiceRewardGroup grp : trade.choiceGroups()) {
            int sel = (choices != null && grp.groupIndex() < choices.length) ? choices[grp.groupIndex()] : -1;
            if (sel < 0) return; // pending choice — stall
        }

        // Verify requirements
        for (TaskRequirement req : trade.requirements()) {
            // Compares each requirement on its own against the slot total; executeTradeAtomically
            // later sums requirements for the same item.
            if (countCurrencyLong(req.currencyItem()) < req.price()) return;
        }

        // Generate TX ID and execute
        String txId = String.format("tm-%08x", txCounter.getAndIncrement());
        // Runs as non-manual, so redstone pause and the dependency user's filter are checked again
        // inside. Failures there update lastError only, not history.
        Object[] result = executeTradeAtomically(selectedQuestId, 1, false);
        boolean success = result != null && result.length > 0 && Boolean.TRUE.equals(result[0]);
        if (success) {
            recordTxSuccess(txId, selectedQuestId, 1);
            queueEventAll("trading_machine_transaction_completed", txId, questIdToTradeId(selectedQuestId));
        }
    }

    // ─── executeTradeAtomically ───────────────────────────────────────────────
    /**
     * Executes a trade atomically. Returns {true} on success or {false, errorCode, errorMessage}.
     *
     * Phase 1: Locate trade, check power, pause state, dependencies, choices and inputs.
     * dryRun=true → also check output space, then stop after Phase 1 without extracting or inserting.
     * Phase 2: Extract inputs, charge EU, insert outputs, fire commands — no fallible checks.
     */
    public Object[] executeTradeAtomically(long questId, int count, boolean dryRun) {
        // This overload runs with manual set to false, so redstone pause applies.
        return executeTradeAtomically(questId, count, dryRun, false);
    }

    /**
     * Returns {true} after committing, {true, "ok"} for a passing dry run, or {false, code,
     * message} with lastError set.
     */
    public Object[] executeTradeAtomically(long questId, int count, boolean dryRun, boolean manual) {
        // A zero or negative count runs once.
        if (count <= 0) count = 1;

        // ── Phase 1: locate and validate ─────────────────────────────────────
        ServerTradeEntry trade = findInCache(questId);
        if (trade == null) {
            setLastError("invalid_trade", "Trade not found: " + questIdToTradeId(questId), questId, null, null, "error");
            return new Object[]{false, "invalid_trade", "Trade not found"};
        }

        // Power is checked before pause, so a machine that is both unpowered and paused reports
        // insufficient_energy.
        if (!isPowered()) {
            setLastError("insufficient_energy", "Machine has no power", questId, trade.questTitle(), null, "error");
            return new Object[]{false, "insufficient_energy", "Machine has no power"};
        }
        // EU is required only with GregTech loaded. Example: count 5 needs 5,000 EU stored.
        if (EltaViaMod.GTCEU_LOADED && euStored < EU_PER_TRADE * count) {
            setLastError("insufficient_energy", "Not enough EU (need " + (EU_PER_TRADE * count) + ", have " + euStored + ")", questId, trade.questTitle(), null, "error");
            return new Object[]{false, "insufficient_energy", "Not enough EU"};
        }

        // Script pause always blocks. Redstone pause blocks only non-manual calls, which lets
        // executeImmediateViaQueue run while redstone holds the machine.
        if (!scriptPaused && (manual || !isPausedByRedstone())) {
            // Dependency user check
            if (dependencyUserUUID != null && ServerQuestFile.INSTANCE != null && f_58857_ instanceof ServerLevel sl) {
                ServerPlayer dp = sl.m_7654_().m_6846_().m_11259_(dependencyUserUUID);
                // An offline dependency user, or missing team data, skips the filter.
                if (dp != null) {
                    TeamData td = ServerQuestFile.INSTANCE.getOrCreateTeamData(dp);
                    if (td != null && !td.areDependenciesComplete(trade.quest())) {
                        setLastError("dependency_filter", "Trade filtered by dependency user", questId, trade.questTitle(), null, "warning");
                        return new Object[]{false, "dependency_filter", "Trade filtered by dependency user"};
                    }
                }
            }

            // Check pending choices
            int[] choices = selectedChoices.get(questId);
            for (ChoiceRewardGroup grp : trade.choiceGroups()) {
                int sel = (choices != null && grp.groupIndex() < choices.length) ? choices[grp.groupIndex()] : -1;
                if (sel < 0) {
                    setLastError("choice_required", "Choice selection required", questId, trade.questTitle(), null, "warning");
                    return new Object[]{false, "choice_required", "Choice selection required"};
                }
            }

            // Verify inputs (simulate — no extraction)
            for (TaskRequirement req : trade.requirements()) {
                // Total units needed for count trades, summed over every requirement for the same
                // item and kept in long so large prices times counts cannot wrap. Example: price 64
                // and count 3 need 192 units across all matching slots.
                long need = 0L;
                for (TaskRequirement other : trade.requirements()) {
                    if (ItemStack.m_150942_(other.currencyItem(), req.currencyItem())) need += (long) other.price() * count;
                }
                long simExtracted = 0L;
                // Simulated extraction goes slot by slot, so each slot's handler rules apply, and
                // it stops as soon as enough has been found.
                for (int si = 0; si < currencyInventory.getSlots() && simExtracted < need; si++) {
                    ItemStack slotStack = currencyInventory.getStackInSlot(si);
                    if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, req.currencyItem())) {
                        // Clamped to the slot's count, so the cast to int cannot overflow even for
                        // a large need.
                        int take = (int) Math.min(need - simExtracted, slotStack.m_41613_());
                        ItemStack extracted = currencyInventory.extractItem(si, take, true);
                        simExtracted += extracted.m_41613_();
                    }
                }
                // Fails on the first short requirement and records the requested, available and
                // missing counts in the error context.
                if (simExtracted < need) {
                    String itemName = req.currencyItem().m_41786_().getString();
                    Map<String, Object> ctx = new HashMap<>();
                    ctx.put("requestedCount", need);
                    ctx.put("availableCount", simExtracted);
                    ctx.put("missingCount", need - simExtracted);
                    setLastError("insufficient_inputs", "Missing " + (need - simExtracted) + "x " + itemName, questId, trade.questTitle(), ctx, "error");
                    return new Object[]{false, "insufficient_inputs", "Missing " + (need - simExtracted) + "x " + itemName};
                }
            }

            // Build full reward list for count transactions
            List<ItemStack> totalOutputs = new ArrayList<>();
            // Builds one copy of each reward per repetition. Example: a reward of 4 iron with
            // count 3 gives three stacks of 4, which are merged later during insertion.
            for (int i = 0; i < count; i++) {
                for (ItemStack r : trade.itemRewards()) totalOutputs.add(r.m_255036_(r.m_41613_()));
                // Only item rewards from the chosen options are added here; chosen command options
                // run in the commit phase.
                if (choices != null) {
                    for (ChoiceRewardGroup grp : trade.choiceGroups()) {
                        int sel = choices[grp.groupIndex()];
                        List<dev.ftb.mods.ftbquests.quest.loot.WeightedReward> wOpts =
                                grp.choiceReward().getTable().getWeightedRewards();
                        if (sel >= 0 && sel < wOpts.size()) {
                            Reward chosen = wOpts.get(sel).getReward();
                            if (chosen instanceof ItemReward ir)
                                totalOutputs.add(ir.getItem().m_255036_(ir.getCount()));
                        }
                    }
                }
            }

            // Only dry runs check output space. Real runs put leftovers into the overflow buffer
            // instead of failing.
            if (dryRun) {
                // hasOutputSpaceForRewards works on copies, so the output inventory is not
                // changed.
                if (!totalOutputs.isEmpty() && !hasOutputSpaceForRewards(totalOutputs)) {
                    setLastError("output_blocked", "Output inventory full", questId, trade.questTitle(), null, "error");
                    return new Object[]{false, "output_blocked", "Output inventory full"};
                }
                return new Object[]{true, "ok"};
            }

            // ── Phase 2: commit — no fallible checks ─────────────────────────

            // Extract inputs
            for (TaskRequirement req : trade.requirements()) {
                // Each requirement extracts its own price times count, in slot order; together the
                // requirements take the same totals that were verified above.
                long toExtract = (long) req.price() * count;
                for (int si = 0; si < currencyInventory.getSlots() && toExtract > 0; si++) {
                    ItemStack slotStack = currencyInventory.getStackInSlot(si);
                    if (!slotStack.m_41619_() && ItemStack.m_150942_(slotStack, req.currencyItem())) {
                        int take = (int) Math.min(toExtract, slotStack.m_41613_());
                        currencyInventory.extractItem(si, take, false);
                        toExtract -= take;
                    }
                }
            }

            // Charge EU
            if (EltaViaMod.GTCEU_LOADED) euStored = Math.max(0L, euStored - EU_PER_TRADE * count);

            // Insert item rewards — overflow when output blocked
            for (ItemStack output : totalOutputs) {
                // Inserts into existing matching stacks first. Whatever does not fit is buffered,
                // and drainOverflowBuffer retries it on each awake tick.
                ItemStack remaining = net.minecraftforge.items.ItemHandlerHelper.insertItemStacked(outputInventory, output.m_41777_(), false);
                if (!remaining.m_41619_()) overflowBuffer.add(remaining);
            }

            // Fire command rewards and choice command rewards per transaction
            ServerPlayer cmdPlayer = resolveCommandPlayer();
            // Commands run once per repetition, chosen command options included, so count 3 fires
            // each command three times.
            for (int i = 0; i < count; i++) {
                for (CommandReward cr : trade.commandRewards())
                    if (cmdPlayer != null) cr.claim(cmdPlayer, false);
                if (choices != null) {
                    for (ChoiceRewardGroup grp : trade.choiceGroups()) {
                        int sel = choices[grp.groupIndex()];
                        List<dev.ftb.mods.ftbquests.quest.loot.WeightedReward> wOpts =
                                grp.choiceReward().getTable().getWeightedRewards();
                        if (sel >= 0 && sel < wOpts.size()) {
                            Reward chosen = wOpts.get(sel).getReward();
                            if (chosen instanceof CommandReward cr && cmdPlayer != null)
                                cr.claim(cmdPlayer, false);
                        }
                    }
                }
            }

            // Reset idle countdown + mark dirty
            inactivityTicks = 0;
            // Inventories and state changed, so the entity is marked for saving.
            this.m_6596_();
            return new Object[]{true};
        } else {
            // Reached when the machine is script-paused, or when it is redstone-paused and the
            // call is not manual.
            setLastError("paused", "Machine is paused", questId, trade.questTitle(), null, "warning");
            return new Object[]{false, "paused", "Machine is paused"};
        }
    }

    // ─── wake / idle ──────────────────────────────────────────────────────────

    public void wakeFromIdle(String reason) {
        // Every call resets the inactivity counter and records the reason. Only a real change out
        // of idle emits the wake event and forces a cache rebuild on the next tick.
        inactivityTicks = 0;
        lastWakeReason = reason;
        if (isIdle) {
            isIdle = false;
            queueEventAll("trading_machine_wake", reason);
            this.m_6596_();
            scanCooldown = 0;
        }
    }

    /**
     * Does nothing if already idle, so the idle event fires once per transition.
     */
    private void enterIdle() {
        if (!isIdle) {
            isIdle = true;
            queueEventAll("trading_machine_idle");
            this.m_6596_();
        }
    }

    // ─── Overflow buffer ──────────────────────────────────────────────────────

    private void drainOverflowBuffer() {
        // Tries each buffered stack in order against the output inventory, removing stacks that
        // fit fully and shrinking partial leftovers in place. Example: a buffered 20 with room for
        // 12 stays as 8.
        if (overflowBuffer.isEmpty()) return;
        java.util.Iterator<ItemStack> it = overflowBuffer.iterator();
        while (it.hasNext()) {
            ItemStack s = it.next();
            // Empty stacks are discarded so they do not linger in the buffer.
            if (s.m_41619_()) { it.remove(); continue; }
            ItemStack remaining = net.minecraftforge.items.ItemHandlerHelper.insertItemStacked(outputInventory, s, false);
            if (remaining.m_41619_()) {
                it.remove();
            } else {
                s.m_41764_(remaining.m_41613_());
            }
        }
    }

    // ─── History helper ───────────────────────────────────────────────────────

    private void addTransactionRecord(TransactionRecord record) {
        while (history.size() >= MAX_HISTORY) history.pollFirst();
        // Drops the oldest entries until there is room, keeping at most MAX_HISTORY records.
        history.addLast(record);
    }

    // ─── Peak throughput update ───────────────────────────────────────────────

    private void updateThroughput() {
        // Counts this transaction into the current window. Once at least a second has passed, the
        // window's rate is compared with the peak. Example: 30 transactions over 1.5 seconds give
        // 20 per second.
        txWindowCount++;
        long now = System.currentTimeMillis();
        long elapsed = now - txWindowStartMs;
        if (elapsed >= 1000L) {
            double t = txWindowCount / (elapsed / 1000.0);
            if (t > statPeakThroughput) statPeakThroughput = t;
            txWindowCount = 0;
            txWindowStartMs = now;
        }
    }

    // ─── Error recording ──────────────────────────────────────────────────────

    private void setLastError(String code, String msg, long questId, @Nullable String title,
                              @Nullable Map<String, Object> ctx, String sev) {
        // Stores the time in epoch seconds and converts the quest id into a trade id for scripts.
        lastError = new ErrorRecord(code, msg, System.currentTimeMillis() / 1000L,
                questIdToTradeId(questId), title, ctx, sev);
    }

    // ─── Name-ID resolution helpers (static) ──────────────────────────────────

    /* Converts an ItemStack to its "namespace:path" registry ID string. */
    public static String itemToId(ItemStack stack) {
        // Empty or unregistered stacks give an empty string, unlike itemStackToId, which gives
        // minecraft:air.
        if (stack == null || stack.m_41619_()) return "";
        net.minecraft.resources.ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        return rl != null ? rl.toString() : "";
    }

    /* Converts a quest long ID to its "eltavia:trade/<hex>" trade ID string. */
    public static String questIdToTradeId(long questId) {
        // Uses the hex form of the unsigned 64-bit value. Example: 255 becomes eltavia:trade/ff,
        // and a negative id becomes sixteen hex digits.
        return "eltavia:trade/" + Long.toHexString(questId);
    }

    /* Parses a "eltavia:trade/<hex>" trade ID string to its quest long ID (-1 if invalid). */
    public static long tradeIdToQuestId(String tradeId) {
        // Unsigned parsing reverses questIdToTradeId for negative ids too; any other prefix, or
        // invalid hex, returns -1.
        if (tradeId != null && tradeId.startsWith("eltavia:trade/")) {
            try { return Long.parseUnsignedLong(tradeId.substring("eltavia:trade/".length()), 16); }
            catch (NumberFormatException ignored) {}
        }
        return -1L;
    }

    /**
     * Linear scan of the current cache. Returns null when the quest is not a trade, including
     * before the first rebuild.
     */
    @Nullable
    public ServerTradeEntry findInCache(long questId) {
        for (ServerTradeEntry ste : tradeCache) {
            if (ste.questId() == questId) return ste;
        }
        return null;
    }

    /* Tradable direction: "buy" (currency in), "sell" (currency out), "service" (command rewards). */
    public String determineDirection(ServerTradeEntry ste) {
        // Works out the direction from the registry ids of the inputs and of the item rewards.
        boolean hasCurrencyInput  = ste.requirements().stream().anyMatch(req -> {
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(req.currencyItem().m_41720_());
            return rl != null && ACCEPTED_CURRENCIES.contains(rl.toString());
        });
        boolean hasCurrencyOutput = ste.itemRewards().stream().anyMatch(s -> {
            ResourceLocation rl = ForgeRegistries.ITEMS.getKey(s.m_41720_());
            return rl != null && ACCEPTED_CURRENCIES.contains(rl.toString());
        });
        boolean hasCommandRewards = !ste.commandRewards().isEmpty();
        // Checks run in priority order: command rewards with no item rewards and no currency input
        // are a service, any currency input is a buy, otherwise a currency output is a sell,
        // remaining command rewards are a service, and anything else counts as a buy. Example:
        // currency in and currency out gives buy.
        if (hasCommandRewards && ste.itemRewards().isEmpty() && !hasCurrencyInput) return "service";
        if (hasCurrencyInput) return "buy";
        if (hasCurrencyOutput) return "sell";
        if (hasCommandRewards) return "service";
        return "buy";
    }

    /* Full trade object with namespace:path IDs only. */
    public Map<String, Object> buildTradeObject(ServerTradeEntry ste, @Nullable UUID depUserUUID) {
        // Builds an ordered map for scripts: ids, text, direction, inputs, outputs, command
        // titles, choice options and availability, all describing a single transaction.
        Map<String, Object> map = new java.util.LinkedHashMap<>();
        map.put("tradeId",    questIdToTradeId(ste.questId()));
        map.put("questId",    ste.questId());
        map.put("title",      ste.questTitle());
        map.put("subtitle",   ste.questSubtitle());
        map.put("direction",  determineDirection(ste));

        // inputs — items consumed per transaction
        List<Map<String, Object>> reqs = new ArrayList<>();
        for (TaskRequirement req : ste.requirements()) {
            Map<String, Object> r = new java.util.LinkedHashMap<>();
            // Input counts are per single transaction and are not multiplied by any queued count.
            r.put("itemId",      itemStackToId(req.currencyItem()));
            r.put("count",       req.price());
            r.put("displayName", req.currencyItem().m_41786_().getString());
            reqs.add(r);
        }
        map.put("inputs", reqs);

        // outputs — plain item rewards
        List<Map<String, Object>> rewards = new ArrayList<>();
        for (ItemStack s : ste.itemRewards()) {
            Map<String, Object> r = new java.util.LinkedHashMap<>();
            r.put("itemId",      itemStackToId(s));
            r.put("count",       s.m_41613_());
            r.put("displayName", s.m_41786_().getString());
            rewards.add(r);
        }
        map.put("outputs", rewards);

        // command rewards — titles only
        List<String> cmdTitles = new ArrayList<>();
        for (CommandReward cr : ste.commandRewards()) {
            try {
                String t = flattenJsonText(cr.getRawTitle());
                cmdTitles.add((t != null && !t.isBlank()) ? t : "Command Reward");
            } catch (Throwable e) { cmdTitles.add("Command Reward"); }
        }
        map.put("commandRewards", cmdTitles);

        // choice groups — pick one reward per transaction
        List<Map<String, Object>> cgs = new ArrayList<>();
        for (ChoiceRewardGroup grp : ste.choiceGroups()) {
            Map<String, Object> g = new java.util.LinkedHashMap<>();
            g.put("groupIndex", grp.groupIndex());
            List<Map<String, Object>> opts = new ArrayList<>();
            for (dev.ftb.mods.ftbquests.quest.loot.WeightedReward wr : grp.choiceReward().getTable().getWeightedRewards()) {
                Reward r = wr.getReward();
                Map<String, Object> opt = new java.util.LinkedHashMap<>();
                if (r instanceof ItemReward ir) {
                    opt.put("type",        "item");
                    opt.put("itemId",      itemStackToId(ir.getItem()));
                    opt.put("count",       ir.getCount());
                    String name = null;
                    try { name = flattenJsonText(r.getRawTitle()); } catch (Throwable ignored) {}
                    if (name == null || name.isBlank())
                        name = ir.getItem().m_41786_().getString();
                    opt.put("displayName", name);
                } else if (r instanceof CommandReward cr) {
                    opt.put("type", "command");
                    try {
                        opt.put("displayName", flattenJsonText(cr.getRawTitle()));
                    } catch (Throwable e) { opt.put("displayName", "Command Reward"); }
                } else {
                    opt.put("type", "unknown");
                    String name = null;
                    try { name = flattenJsonText(r.getRawTitle()); } catch (Throwable ignored) {}
                    opt.put("displayName", (name != null && !name.isBlank()) ? name : "Reward");
                }
                opts.add(opt);
            }
            g.put("options", opts);
            cgs.add(g);
        }
        map.put("choiceGroups",      cgs);
        map.put("hasChoiceGroups",   !ste.choiceGroups().isEmpty());

        // availability
        boolean depMet = true;
        // Dependencies are evaluated only when a user was passed and that user is online;
        // otherwise the trade counts as available.
        if (depUserUUID != null && ServerQuestFile.INSTANCE != null && f_58857_ instanceof ServerLevel sl) {
            ServerPlayer dp = sl.m_7654_().m_6846_().m_11259_(depUserUUID);
            if (dp != null) {
                TeamData td = ServerQuestFile.INSTANCE.getOrCreateTeamData(dp);
                depMet = (td == null || td.areDependenciesComplete(ste.quest()));
            }
        }
        map.put("dependencyMet", depMet);
        // available is set to the same value as dependencyMet.
        map.put("available",     depMet);
        boolean repeatable;
        // A failure reading repeatability reports true here, while rebuildTradeCache treats the
        // same failure as not repeatable.
        try { repeatable = ste.quest().canBeRepeated(); } catch (Throwable e) { repeatable = true; }
        map.put("repeatable",    repeatable);
        return map;
    }

    /**
     * Empty or unregistered stacks report minecraft:air.
     */
    private static String itemStackToId(ItemStack s) {
        if (s == null || s.m_41619_()) return "minecraft:air";
        net.minecraft.world.item.Item itm = s.m_41720_();
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(itm);
        return rl != null ? rl.toString() : "minecraft:air";
    }

    /* Trade cache filtered by the dependency user's quest progress. */
    public List<ServerTradeEntry> getFilteredTradeCache(@Nullable UUID depUserUUID) {
        // Picks the filter user in order: the argument, then the command user, then the owner.
        // With none of them, or with no quest file, the unfiltered cache is returned.
        UUID effectiveDepUser = depUserUUID;
        if (effectiveDepUser == null) effectiveDepUser = commandUserUUID;
        if (effectiveDepUser == null) effectiveDepUser = ownerUUID;
        if (effectiveDepUser == null || ServerQuestFile.INSTANCE == null) return tradeCache;
        UUID resolvedDepUser = effectiveDepUser;

        TeamData td = null;
        if (f_58857_ instanceof ServerLevel sl) {
            ServerPlayer dp = sl.m_7654_().m_6846_().m_11259_(resolvedDepUser);
            if (dp != null) {
                td = ServerQuestFile.INSTANCE.getOrCreateTeamData(dp);
                // An online lookup refreshes the shared cached team data, which is then used
                // whenever the chosen user is offline.
                if (td != null) cachedDepTeamData = td;
            }
        }
        if (td == null) td = cachedDepTeamData;
        if (td == null) return tradeCache; // player offline, no cache — show all
        TeamData finalTd = td;
        return tradeCache.stream()
                .filter(ste -> {
                    // A failing dependency check keeps the trade visible.
                    try { return finalTd.areDependenciesComplete(ste.quest()); }
                    catch (Throwable e) { return true; }
                })
                .toList();
    }

    // ─── Readiness & comparator ───────────────────────────────────────────────

    public boolean isReadyToExecute() {
        // Same gates as an autonomous trade except choices and dependencies, plus an output-room
        // check; tick() uses it for the ready event.
        if (selectedQuestId == -1L) return false;
        if (!isPowered()) return false;
        if (scriptPaused || isPausedByRedstone()) return false;
        if (isOutputBlocked()) return false;
        ServerTradeEntry trade = findInCache(selectedQuestId);
        if (trade == null) return false;
        for (TaskRequirement req : trade.requirements()) {
            if (countCurrencyLong(req.currencyItem()) < req.price()) return false;
        }
        return true;
    }

    /**
     * Blocked only when every output slot holds a stack at its item's max stack size; any empty or
     * partly filled slot returns false at once.
     */
    public boolean isOutputBlocked() {
        for (int i = 0; i < outputInventory.getSlots(); i++) {
            ItemStack s = outputInventory.getStackInSlot(i);
            if (s.m_41619_()) return false;
            if (s.m_41613_() < s.m_41741_()) return false;
        }
        return outputInventory.getSlots() > 0; // true only if all slots have stacks at max
    }

    /**
     * Checks inputs only: each requirement on its own against the total in the currency slots.
     */
    public boolean isInputReadyForSelected() {
        if (selectedQuestId == -1L) return false;
        ServerTradeEntry trade = findInCache(selectedQuestId);
        if (trade == null) return false;
        for (TaskRequirement req : trade.requirements()) {
            if (countCurrencyLong(req.currencyItem()) < req.price()) return false;
        }
        return true;
    }

    /**
     * Comparator output in priority order: 0 when unpowered or nothing is selected, 4 when idle, 3
     * when redstone-paused, 2 when the output is full, 1 when waiting for inputs, and 15 when
     * ready. Script pause is not reflected.
     */
    public int getComparatorLevel() {
        if (!isPowered()) return 0;
        if (selectedQuestId == -1L) return 0;
        if (isIdle) return 4;
        if (isPausedByRedstone()) return 3;
        if (isOutputBlocked()) return 2;
        if (!isInputReadyForSelected()) return 1;
        return 15;
    }

    /**
     * DEFAULT pauses while a redstone signal is present, INVERTED pauses while there is none, and
     * PULSE pauses until a rising edge has armed pulsePending.
     */
    public boolean isPausedByRedstone() {
        if (f_58857_ == null) return false;
        boolean signal = f_58857_.m_276867_(this.f_58858_);
        return switch (redstoneMode) {
            case DEFAULT  -> signal;
            case INVERTED -> !signal;
            case PULSE    -> !pulsePending;
        };
    }

    /**
     * The first matching condition wins, with § colour codes for display. With nothing selected
     * but entries queued, it reports Waiting for Inputs, because isInputReadyForSelected returns
     * false when nothing is selected.
     */
    public String getStatusLine() {
        if (!isPowered()) return "§cNo Power";
        if (isIdle) return "§7Idle (dormant)";
        if (scriptPaused) return "§ePaused (script)";
        if (isPausedByRedstone()) return "§ePaused (redstone)";
        if (isOutputBlocked()) return "§cOutput Blocked";
        if (transactionQueue.isEmpty() && selectedQuestId == -1L) return "§7No Trade Selected";
        if (!isInputReadyForSelected()) return "§eWaiting for Inputs";
        if (!transactionQueue.isEmpty()) return "§aProcessing Queue (" + transactionQueue.size() + ")";
        return "§aReady";
    }

    // ─── Access control helpers ───────────────────────────────────────────────

    public boolean canUserModify(@Nullable UUID userUUID) {
        // Null users are refused; the owner and whitelisted users may modify.
        if (userUUID == null) return false;
        if (userUUID.equals(ownerUUID)) return true;
        return whitelist.contains(userUUID);
    }

    // ─── Public queue API ─────────────────────────────────────────────────────

    public String queueTrade(long questId, int count) {
        // Returns null when the queue is full and otherwise the new transaction id; queuing also
        // wakes the machine.
        if (transactionQueue.size() >= MAX_QUEUE_SIZE) return null;
        String txId = String.format("tm-%08x", txCounter.getAndIncrement());
        transactionQueue.addLast(new QueueEntry(txId, questId, count));
        wakeFromIdle("api");
        return txId;
    }

    // ─── Player resolution for command execution ──────────────────────────────

    @Nullable
    private ServerPlayer resolveCommandPlayer() {
        // Prefers the command user while that player is online, otherwise the owner; returns null
        // when that player is offline or unset.
        if (!(f_58857_ instanceof ServerLevel sl)) return null;
        if (commandUserUUID != null) {
            ServerPlayer p = sl.m_7654_().m_6846_().m_11259_(commandUserUUID);
            if (p != null) return p;
        }
        if (ownerUUID != null) return sl.m_7654_().m_6846_().m_11259_(ownerUUID);
        return null;
    }

    // ─── Inventory helpers ────────────────────────────────────────────────────

    public int countCurrency(ItemStack currency) {
        // Saturates at Integer.MAX_VALUE instead of wrapping.
        return (int) Math.min(Integer.MAX_VALUE, countCurrencyLong(currency));
    }

    /**
     * Sums every currency slot that holds the same item with the same tag data; an empty or null
     * argument counts zero.
     */
    public long countCurrencyLong(ItemStack currency) {
        if (currency == null || currency.m_41619_()) return 0L;
        long count = 0L;
        for (int i = 0; i < currencyInventory.getSlots(); i++) {
            ItemStack s = currencyInventory.getStackInSlot(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, currency)) count += s.m_41613_();
        }
        return count;
    }

    private void consumeCurrency(ItemStack currency, int amount) {
        int remaining = amount;
        for (int i = 0; i < currencyInventory.getSlots() && remaining > 0; i++) {
            ItemStack s = currencyInventory.getStackInSlot(i);
            if (!s.m_41619_() && ItemStack.m_150942_(s, currency)) {
                int take = Math.min(remaining, s.m_41613_());
                s.m_41774_(take);
                remaining -= take;
            }
        }
    }

    /**
     * Dry-run placement on copies of the output slots. Each reward first tops up matching stacks
     * and then fills empty slots, and the first reward that cannot be fully placed returns false.
     * Example: a slot with 60 of an item whose max is 64 takes 4 of a 10-item reward, and the
     * other 6 go to the next empty slot.
     */
    private boolean hasOutputSpaceForRewards(List<ItemStack> rewards) {
        int slots = outputInventory.getSlots();
        ItemStack[] snapshot = new ItemStack[slots];
        for (int i = 0; i < slots; i++) snapshot[i] = outputInventory.getStackInSlot(i).m_41777_();
        for (ItemStack reward : rewards) {
            if (reward.m_41619_()) continue;
            ItemStack remaining = reward.m_41777_();
            for (int i = 0; i < slots && !remaining.m_41619_(); i++) {
                ItemStack ex = snapshot[i];
                if (!ex.m_41619_() && net.minecraftforge.items.ItemHandlerHelper.canItemStacksStack(ex, remaining)) {
                    // Room is limited by both the item's max stack size and the slot limit.
                    int space = Math.min(ex.m_41741_(), outputInventory.getSlotLimit(i)) - ex.m_41613_();
                    if (space > 0) {
                        int take = Math.min(space, remaining.m_41613_());
                        ex.m_41769_(take);
                        remaining.m_41774_(take);
                    }
                }
            }
            for (int i = 0; i < slots && !remaining.m_41619_(); i++) {
                if (snapshot[i].m_41619_()) {
                    int take = Math.min(Math.min(remaining.m_41741_(), outputInventory.getSlotLimit(i)), remaining.m_41613_());
                    snapshot[i] = remaining.m_255036_(take);
                    remaining.m_41774_(take);
                }
            }
            if (!remaining.m_41619_()) return false;
        }
        return true;
    }

    /**
     * Feeds sync index 2: true when the selected trade exists and each requirement on its own is
     * covered, ignoring power and pause.
     */
    private boolean hasSufficient() {
        if (selectedQuestId == -1L) return false;
        ServerTradeEntry trade = findInCache(selectedQuestId);
        if (trade == null) return false;
        for (TaskRequirement req : trade.requirements()) {
            if (countCurrencyLong(req.currencyItem()) < req.price()) return false;
        }
        return true;
    }

    // ─── Stats helpers ────────────────────────────────────────────────────────

    public void recordTxSuccess(String txId, long questId, int count) {
        // Updates counters, throughput and history. Energy is counted as EU_PER_TRADE times count
        // even without GregTech.
        ServerTradeEntry ste = findInCache(questId);
        String tradeId = questIdToTradeId(questId);
        String title = ste != null ? ste.questTitle() : tradeId;
        statTotalTx++;
        statSuccessTx++;
        statLastTxTime = System.currentTimeMillis() / 1000L;
        statTotalEnergyConsumed += EU_PER_TRADE * count;
        if (ste != null) {
            for (TaskRequirement req : ste.requirements()) {
                String currId = itemToId(req.currencyItem());
                // Adds price times count under each requirement's item id, whether currency or
                // not. Example: price 5 and count 2 add 10.
                long line = (long) req.price() * count;
                statCurrencyTotals.merge(currId, line, Long::sum);
            }
        }
        updateThroughput();
        addTransactionRecord(new TransactionRecord(txId, tradeId, title, statLastTxTime, "success", null,
                EU_PER_TRADE * count, count));
        this.m_6596_();
    }

    /**
     * Failures add to the transaction totals but not to energy or throughput, and their records
     * carry an empty txId.
     */
    public void recordTxFailure(long questId, int count, String errorCode) {
        ServerTradeEntry ste = findInCache(questId);
        String tradeId = questIdToTradeId(questId);
        String title = ste != null ? ste.questTitle() : tradeId;
        statTotalTx++;
        statFailedTx++;
        addTransactionRecord(new TransactionRecord("", tradeId, title, System.currentTimeMillis() / 1000L,
                "failed", errorCode, 0L, count));
        this.m_6596_();
    }

    // ─── CC peripheral ────────────────────────────────────────────────────────

    public void attachComputer(IComputerAccess computer) { attachedComputers.add(computer); }
    /**
     * Attach and detach use a copy-on-write set, so queueEventAll iterates a stable snapshot while
     * computers come and go.
     */
    public void detachComputer(IComputerAccess computer) { attachedComputers.remove(computer); }

    /**
     * Sends the event with its arguments to each attached computer. A RuntimeException from one
     * computer is logged at debug level, and the others still receive the event.
     */
    public void queueEventAll(String event, Object... args) {
        for (IComputerAccess c : attachedComputers) {
            try { c.queueEvent(event, args); }
            catch (RuntimeException e) {
                EltaViaMod.LOGGER.debug("[EltaVia:CC:TM] queueEvent failed: {}", e.getMessage());
            }
        }
    }

    // ─── Dependency approval ──────────────────────────────────────────────────

    public boolean requestDependencyApproval(String username, UUID uuid) {
        // Allows one request at a time: returns false while one is pending; otherwise it clears
        // the previous outcome, records the request and messages the target player.
        if (approvalState.pending) return false;
        approvalState.clear();
        approvalState.pending = true;
        approvalState.requestedUsername = username;
        approvalState.requestedUUID = uuid;
        approvalState.requestedAt = System.currentTimeMillis() / 1000L;
        // The expiry is stored as sixty seconds after the request, both values in epoch seconds.
        approvalState.expiresAt = approvalState.requestedAt + 60L;
        this.m_6596_();
        sendApprovalTellraw(uuid);
        return true;
    }

    /**
     * Ignored unless a request is pending. Accepting makes the requester the dependency user,
     * which also rebuilds the trade cache.
     */
    public void respondDependencyApproval(boolean accepted) {
        if (!approvalState.pending) return;
        approvalState.pending = false;
        approvalState.approved = accepted;
        approvalState.decided = true;
        if (accepted && approvalState.requestedUUID != null) {
            setDependencyUser(approvalState.requestedUUID, approvalState.requestedUsername);
        }
        this.m_6596_();
        queueEventAll("trading_machine_dep_approval_response", accepted);
    }

    /**
     * Wipes the request only while it is pending, leaving a decided outcome in place.
     */
    public void cancelDependencyApproval() {
        if (approvalState.pending) {
            approvalState.clear();
            this.m_6596_();
        }
    }

    /**
     * Sends clickable Accept and Decline chat links to the target if that player is online. An
     * offline target gets no message, but the request stays pending.
     */
    private void sendApprovalTellraw(UUID targetUUID) {
        if (!(f_58857_ instanceof ServerLevel sl)) return;
        ServerPlayer target = sl.m_7654_().m_6846_().m_11259_(targetUUID);
        if (target == null) return;
        BlockPos pos = this.f_58858_;
        // The position key is written as x_y_z, and the click commands embed it. Example: a block
        // at 10, 64, -5 gives "/eltavia dep_respond 10_64_-5 accept".
        String posKey = pos.m_123341_() + "_" + pos.m_123342_() + "_" + pos.m_123343_();
        target.m_213846_(
            Component.m_237113_("§6[Trading Machine]§r Machine at §e" + pos.m_123344_() + "§r wants to use your quest progress.")
                .m_7220_(Component.m_237113_(" §a[Accept]")
                    .m_130938_(s -> s.m_131142_(new net.minecraft.network.chat.ClickEvent(
                        net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,
                        "/eltavia dep_respond " + posKey + " accept"))
                    .m_131144_(new net.minecraft.network.chat.HoverEvent(
                        net.minecraft.network.chat.HoverEvent.Action.f_130831_,
                        Component.m_237113_("Allow this machine to filter trades based on your quest progress")))))
                .m_7220_(Component.m_237113_(" §c[Decline]")
                    .m_130938_(s -> s.m_131142_(new net.minecraft.network.chat.ClickEvent(
                        net.minecraft.network.chat.ClickEvent.Action.RUN_COMMAND,
                        "/eltavia dep_respond " + posKey + " decline"))
                    .m_131144_(new net.minecraft.network.chat.HoverEvent(
                        net.minecraft.network.chat.HoverEvent.Action.f_130831_,
                        Component.m_237113_("Deny access to your quest progress"))))));
    }

    // ─── GTCEU energy container ───────────────────────────────────────────────

    private IEnergyContainer buildEnergyContainer() {
        // GregTech energy container backed by euStored. It accepts from every side and never
        // outputs, and both insertion paths refresh power, wake the machine when it goes from
        // unpowered to powered, and clamp to capacity.
        return new IEnergyContainer() {
            @Override public boolean inputsEnergy(Direction side) { return true; }
            @Override public boolean outputsEnergy(Direction side) { return false; }

            @Override
            public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
                // Zero or negative voltage or amperage is refused without refreshing power.
                if (amperage <= 0 || voltage <= 0) return 0L;
                ticksSinceEnergy = 0;
                if (!powered) {
                    powered = true;
                    m_6596_();
                    wakeFromIdle("energy");
                }
                // Takes at most two amps. Example: 32 V offered at 4 A adds 64 EU and reports 2
                // amps used.
                long toAdd = voltage * Math.min(amperage, GT_INPUT_AMPS);
                euStored = Math.min(EU_CAPACITY, euStored + toAdd);
                m_6596_();
                return Math.min(amperage, GT_INPUT_AMPS);
            }

            @Override
            public long changeEnergy(long energyToAdd) {
                // Positive amounts are added up to capacity, and the requested amount is returned.
                if (energyToAdd <= 0) return 0;
                ticksSinceEnergy = 0;
                if (!powered) {
                    powered = true;
                    m_6596_();
                    wakeFromIdle("energy");
                }
                euStored = Math.min(EU_CAPACITY, euStored + energyToAdd);
                m_6596_();
                return energyToAdd;
            }

            @Override public long getEnergyStored() { return euStored; }
            @Override public long getEnergyCapacity() { return EU_CAPACITY; }
            // Room left before the buffer reaches capacity.
            @Override public long getEnergyCanBeInserted() { return EU_CAPACITY - euStored; }
            @Override public long getInputVoltage() { return GT_INPUT_VOLTAGE; }
            @Override public long getInputAmperage() { return GT_INPUT_AMPS; }
            @Override public long getOutputVoltage() { return 0; }
            @Override public long getOutputAmperage() { return 0; }
        };
    }

    /**
     * Without GregTech the machine always counts as powered. With it, any stored EU or a recent
     * energy arrival is enough.
     */
    public boolean isPowered() {
        if (!EltaViaMod.GTCEU_LOADED) return true; // without GregTech: always powered
        return euStored > 0 || powered;
    }

    // ─── Cover holder ─────────────────────────────────────────────────────────

    public EltaViaCoverHolder getCoverHolder() {
        // Creates the holder and its capability optional once. When no GregTech-family integration
        // is loaded, nothing is created and null is returned.
        if (coverHolder == null && (EltaViaMod.GTCEU_LOADED || EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            coverHolder = new EltaViaCoverHolder(this);
            coverableCap = net.minecraftforge.common.util.LazyOptional.of(() -> coverHolder);
        }
        return coverHolder;
    }

    /**
     * Registers the instance for getAllLoadedInstances; covers get their load hook only with
     * GTMThings or GTNA.
     */
    @Override
    public void onLoad() {
        super.onLoad();
        if (EltaViaMod.GTCEU_LOADED || EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) getCoverHolder();
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && this.coverHolder != null)
            this.coverHolder.onLoad();
        LOADED_INSTANCES.add(this);
    }

    /**
     * Removal notifies the covers and unregisters the instance.
     */
    @Override
    public void m_7651_() {
        super.m_7651_();
        if (coverHolder != null) coverHolder.onRemoved();
        LOADED_INSTANCES.remove(this);
    }

    // ─── Menu provider ────────────────────────────────────────────────────────

    public ContainerData getData() { return syncData; }

    /**
     * Writes the block position as the menu's extra opening data.
     */
    public java.util.function.Consumer<net.minecraft.network.FriendlyByteBuf> getExtraData() {
        return buf -> buf.m_130064_(this.f_58858_);
    }

    @Override
    public Component m_5446_() {
        return Component.m_237113_("Trading Machine");
    }

    /**
     * Passes syncData so the menu tracks the seven synced values.
     */
    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int containerId, Inventory playerInv, Player player) {
        return new TradingMachineMenu(containerId, playerInv, this, syncData);
    }

    // ─── Capability ──────────────────────────────────────────────────────────
    private LazyOptional<net.minecraftforge.items.IItemHandler> combinedCapability = LazyOptional.of(() -> combinedHandler);

    /**
     * Item handler queries without a side get the combined 32-slot view. Energy and coverable
     * capabilities exist only when their integrations are loaded.
     */
    @Override
    @Nonnull
    public <T> LazyOptional<T> getCapability(@Nonnull net.minecraftforge.common.capabilities.Capability<T> cap, @Nullable Direction side) {
        if (cap == net.minecraftforge.common.capabilities.ForgeCapabilities.ITEM_HANDLER) {
            if (side == null) {
                return combinedCapability.cast();
            }
            // DOWN exposes the output inventory; every other side exposes the currency slots
            if (side == Direction.DOWN) {
                return outputCapability.cast();
            } else {
                return currencyCapability.cast();
            }
        }
        if (EltaViaMod.GTCEU_LOADED && cap == com.gregtechceu.gtceu.api.capability.GTCapability.CAPABILITY_ENERGY_CONTAINER) {
            return energyCap.cast();
        }
        if ((EltaViaMod.GTCEU_LOADED || EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && cap == com.gregtechceu.gtceu.api.capability.GTCapability.CAPABILITY_COVERABLE) {
            getCoverHolder(); // ensure instantiated
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    /**
     * Invalidates every optional handed out, so holders drop their references.
     */
    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        currencyCapability.invalidate();
        outputCapability.invalidate();
        combinedCapability.invalidate();
        energyCap.invalidate();
        coverableCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // All capability optionals are invalidated above, so new ones are built here.
        currencyCapability = LazyOptional.of(() -> currencyInventory);
        outputCapability = LazyOptional.of(() -> outputInventory);
        combinedCapability = LazyOptional.of(() -> combinedHandler);
        energyCap = net.minecraftforge.common.util.LazyOptional.of(this::buildEnergyContainer);
        // The cover optional is rebuilt only if a holder exists; otherwise the invalidated
        // optional stays in place.
        if (coverHolder != null) coverableCap = net.minecraftforge.common.util.LazyOptional.of(() -> coverHolder);
    }

    // ─── Migration ────────────────────────────────────────────────────────────
    private static void migrateLegacyHandler(net.minecraftforge.items.ItemStackHandler handler, int targetSlots) {
        // Grows a handler restored from a smaller save back to targetSlots while keeping its
        // stacks. Deserializing sets the handler to the saved size, and setSize replaces the stack
        // list, so the stacks are copied first and restored afterwards. Example: a 9-slot save
        // becomes 16 slots, with slots 9–15 empty.
        if (handler.getSlots() >= targetSlots) return;
        int legacySize = handler.getSlots();
        List<ItemStack> saved = new ArrayList<>(legacySize);
        for (int i = 0; i < legacySize; i++) saved.add(handler.getStackInSlot(i).m_41777_());
        handler.setSize(targetSlots);
        for (int i = 0; i < legacySize; i++) handler.setStackInSlot(i, saved.get(i));
    }

    // ─── NBT ──────────────────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        // Writes all persistent state, and the same data is reused for the client update tag. The
        // trade cache, idle flags, last error, average queue depth and throughput window are not
        // written and start over after loading.
        super.m_183515_(tag);
        if (ownerUUID != null) tag.m_128362_("OwnerUUID", ownerUUID);
        if (ownerName != null) tag.m_128359_("OwnerName", ownerName);
        tag.m_128356_("SelectedQuestId", selectedQuestId);
        tag.m_128379_("Powered", powered);
        tag.m_128356_("EuStored", euStored);
        tag.m_128365_("CurrencyInventory", currencyInventory.serializeNBT());
        tag.m_128365_("OutputInventory", outputInventory.serializeNBT());

        // selectedChoices — tag key "SelectedChoices"
        ListTag scTag = new ListTag();
        for (Map.Entry<Long, int[]> e : selectedChoices.entrySet()) {
            CompoundTag ct = new CompoundTag();
            ct.m_128356_("questId", e.getKey());
            ct.m_128385_("choices", e.getValue());
            scTag.add(ct);
        }
        tag.m_128365_("SelectedChoices", scTag);

        tag.m_128359_("RedstoneMode", redstoneMode.name());
        tag.m_128379_("ScriptPaused", scriptPaused);
        if (commandUserUUID != null) tag.m_128362_("CmdUserUUID", commandUserUUID);
        if (commandUserName != null) tag.m_128359_("CmdUserName", commandUserName);
        if (dependencyUserUUID != null) tag.m_128362_("DepUserUUID", dependencyUserUUID);
        if (dependencyUserName != null) tag.m_128359_("DepUserName", dependencyUserName);
        // Saving the counter keeps transaction ids unique across reloads.
        tag.m_128405_("TxCounter", txCounter.get());

        // Whitelist
        ListTag wlTag = new ListTag();
        for (UUID u : whitelist) {
            CompoundTag ct = new CompoundTag();
            ct.m_128362_("uuid", u);
            wlTag.add(ct);
        }
        tag.m_128365_("Whitelist", wlTag);

        // Stats
        tag.m_128356_("StatUpstartMs", statUpstartMs);
        tag.m_128356_("StatTotalTx", statTotalTx);
        tag.m_128356_("StatSuccessTx", statSuccessTx);
        tag.m_128356_("StatFailedTx", statFailedTx);
        tag.m_128347_("StatPeakThroughput", statPeakThroughput);
        tag.m_128356_("StatTotalEnergy", statTotalEnergyConsumed);
        tag.m_128356_("StatLastTxTime", statLastTxTime);
        tag.m_128356_("StatCacheMisses", statCacheMisses);
        tag.m_128405_("StatMaxQueueDepth", statMaxQueueDepth);
        tag.m_128359_("LastWakeReason", lastWakeReason);
        CompoundTag currTag = new CompoundTag();
        statCurrencyTotals.forEach((k, v) -> currTag.m_128356_(k, v));
        tag.m_128365_("StatCurrencyTotals", currTag);
        tag.m_128347_("StatLotteryDogeGiven", statLotteryDogeGiven);

        // History ring-buffer
        ListTag histTag = new ListTag();
        for (TransactionRecord rec : history) {
            CompoundTag ct = new CompoundTag();
            ct.m_128359_("txId", rec.txId());
            ct.m_128359_("tradeId", rec.tradeId());
            ct.m_128359_("tradeTitle", rec.tradeTitle());
            ct.m_128356_("timestamp", rec.timestamp());
            ct.m_128359_("result", rec.result());
            if (rec.errorCode() != null) ct.m_128359_("errorCode", rec.errorCode());
            ct.m_128356_("energyCost", rec.energyCost());
            ct.m_128405_("count", rec.count());
            histTag.add(ct);
        }
        tag.m_128365_("TxHistory", histTag);

        // Transaction queue
        ListTag queueTag = new ListTag();
        for (QueueEntry qe : transactionQueue) {
            CompoundTag ct = new CompoundTag();
            ct.m_128359_("txId", qe.txId());
            ct.m_128356_("questId", qe.questId());
            ct.m_128405_("count", qe.count());
            queueTag.add(ct);
        }
        tag.m_128365_("TransactionQueue", queueTag);

        // Overflow buffer
        ListTag ovTag = new ListTag();
        for (ItemStack s : overflowBuffer) {
            // Buffered outputs are saved, so items waiting for space survive a reload.
            ovTag.add(s.m_41739_(new CompoundTag()));
        }
        tag.m_128365_("OverflowBuffer", ovTag);

        // Approval state
        if (approvalState.pending || approvalState.decided) {
            // Written only when a request is pending or decided, so a cleared state leaves no tag.
            CompoundTag at = new CompoundTag();
            at.m_128379_("pending", approvalState.pending);
            at.m_128379_("decided", approvalState.decided);
            at.m_128379_("approved", approvalState.approved);
            if (approvalState.requestedUsername != null) at.m_128359_("reqUsername", approvalState.requestedUsername);
            if (approvalState.requestedUUID != null) at.m_128362_("reqUUID", approvalState.requestedUUID);
            at.m_128356_("requestedAt", approvalState.requestedAt);
            at.m_128356_("expiresAt", approvalState.expiresAt);
            tag.m_128365_("ApprovalState", at);
        }

        // Cover holder
        if (coverHolder != null) coverHolder.saveToTag(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        // Missing keys fall back to defaults: no owner, a selection of -1, false flags and zero
        // numbers.
        ownerUUID = tag.m_128403_("OwnerUUID") ? tag.m_128342_("OwnerUUID") : null;
        ownerName = tag.m_128441_("OwnerName") ? tag.m_128461_("OwnerName") : null;
        selectedQuestId = tag.m_128441_("SelectedQuestId") ? tag.m_128454_("SelectedQuestId") : -1L;
        powered = tag.m_128471_("Powered");
        euStored = tag.m_128454_("EuStored");
        if (tag.m_128441_("CurrencyInventory")) {
            currencyInventory.deserializeNBT(tag.m_128469_("CurrencyInventory"));
            // Restores the slot count after a save from a smaller inventory.
            migrateLegacyHandler(currencyInventory, CURRENCY_SLOTS);
        }
        if (tag.m_128441_("OutputInventory")) {
            outputInventory.deserializeNBT(tag.m_128469_("OutputInventory"));
            migrateLegacyHandler(outputInventory, OUTPUT_SLOTS);
        }
        selectedChoices.clear();
        // Type 10 selects compound entries; a missing key gives an empty list.
        ListTag scTag = tag.m_128437_("SelectedChoices", 10);
        for (int i = 0; i < scTag.size(); i++) {
            CompoundTag ct = scTag.m_128728_(i);
            selectedChoices.put(ct.m_128454_("questId"), ct.m_128465_("choices"));
        }
        // An unknown or missing mode name falls back to DEFAULT.
        try { redstoneMode = RedstoneMode.valueOf(tag.m_128461_("RedstoneMode")); }
        catch (Exception e) { redstoneMode = RedstoneMode.DEFAULT; }
        scriptPaused = tag.m_128471_("ScriptPaused");
        commandUserUUID = tag.m_128403_("CmdUserUUID") ? tag.m_128342_("CmdUserUUID") : null;
        commandUserName = tag.m_128441_("CmdUserName") ? tag.m_128461_("CmdUserName") : null;
        dependencyUserUUID = tag.m_128403_("DepUserUUID") ? tag.m_128342_("DepUserUUID") : null;
        dependencyUserName = tag.m_128441_("DepUserName") ? tag.m_128461_("DepUserName") : null;
        txCounter.set(tag.m_128451_("TxCounter"));

        // Whitelist
        whitelist.clear();
        ListTag wlTag = tag.m_128437_("Whitelist", 10);
        for (int i = 0; i < wlTag.size(); i++) {
            CompoundTag ct = wlTag.m_128728_(i);
            if (ct.m_128403_("uuid")) whitelist.add(ct.m_128342_("uuid"));
        }

        // Stats
        statUpstartMs = tag.m_128454_("StatUpstartMs");
        // A missing start time restarts uptime from now rather than from the epoch.
        if (statUpstartMs == 0L) statUpstartMs = System.currentTimeMillis();
        statTotalTx = tag.m_128454_("StatTotalTx");
        statSuccessTx = tag.m_128454_("StatSuccessTx");
        statFailedTx = tag.m_128454_("StatFailedTx");
        statPeakThroughput = tag.m_128459_("StatPeakThroughput");
        statTotalEnergyConsumed = tag.m_128454_("StatTotalEnergy");
        statLastTxTime = tag.m_128454_("StatLastTxTime");
        statCacheMisses = tag.m_128454_("StatCacheMisses");
        statMaxQueueDepth = tag.m_128451_("StatMaxQueueDepth");
        lastWakeReason = tag.m_128441_("LastWakeReason") ? tag.m_128461_("LastWakeReason") : "none";
        statCurrencyTotals.clear();
        if (tag.m_128441_("StatCurrencyTotals")) {
            CompoundTag ct = tag.m_128469_("StatCurrencyTotals");
            for (String k : ct.m_128431_()) statCurrencyTotals.put(k, ct.m_128454_(k));
        }
        statLotteryDogeGiven = tag.m_128441_("StatLotteryDogeGiven") ? tag.m_128459_("StatLotteryDogeGiven") : 0.0;

        // History ring-buffer
        history.clear();
        ListTag histTag = tag.m_128437_("TxHistory", 10);
        for (int i = 0; i < histTag.size(); i++) {
            CompoundTag ct = histTag.m_128728_(i);
            history.addLast(new TransactionRecord(
                ct.m_128461_("txId"),
                ct.m_128461_("tradeId"),
                ct.m_128461_("tradeTitle"),
                ct.m_128454_("timestamp"),
                ct.m_128461_("result"),
                ct.m_128441_("errorCode") ? ct.m_128461_("errorCode") : null,
                ct.m_128454_("energyCost"),
                ct.m_128451_("count")
            ));
        }

        // Transaction queue
        transactionQueue.clear();
        ListTag queueTag = tag.m_128437_("TransactionQueue", 10);
        // Loading stops at MAX_QUEUE_SIZE entries, and any further saved entries are dropped.
        for (int i = 0; i < queueTag.size() && transactionQueue.size() < MAX_QUEUE_SIZE; i++) {
            CompoundTag ct = queueTag.m_128728_(i);
            transactionQueue.addLast(new QueueEntry(
                ct.m_128461_("txId"),
                ct.m_128454_("questId"),
                ct.m_128451_("count")
            ));
        }

        // Overflow buffer
        overflowBuffer.clear();
        ListTag ovTag = tag.m_128437_("OverflowBuffer", 10);
        for (int i = 0; i < ovTag.size(); i++) {
            ItemStack s = ItemStack.m_41712_(ovTag.m_128728_(i));
            // Empty or unreadable stacks are skipped.
            if (!s.m_41619_()) overflowBuffer.add(s);
        }

        // Approval state
        if (tag.m_128441_("ApprovalState")) {
            CompoundTag at = tag.m_128469_("ApprovalState");
            approvalState.pending = at.m_128471_("pending");
            approvalState.decided = at.m_128471_("decided");
            approvalState.approved = at.m_128471_("approved");
            approvalState.requestedUsername = at.m_128441_("reqUsername") ? at.m_128461_("reqUsername") : null;
            approvalState.requestedUUID = at.m_128403_("reqUUID") ? at.m_128342_("reqUUID") : null;
            approvalState.requestedAt = at.m_128454_("requestedAt");
            approvalState.expiresAt = at.m_128454_("expiresAt");
        }

        // Cover holder
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && tag.m_128441_("EltaViaCovers")) {
            // Covers are restored only with GTMThings or GTNA, and only when their tag is present.
            getCoverHolder().loadFromTag(tag);
        }
    }

    /**
     * Sends the full save data as the update tag, inventories and covers included.
     */
    @Override
    public net.minecraft.nbt.CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        m_183515_(tag); // full save data, including inventories and covers
        return tag;
    }

    /**
     * Receives the update tag on the client, then loads cover data from the same tag when it is
     * present.
     */
    @Override public void handleUpdateTag(net.minecraft.nbt.CompoundTag tag) {
        super.handleUpdateTag(tag);
        // Load cover data sent to the client
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && tag.m_128441_("EltaViaCovers")) {
            getCoverHolder().loadFromTag(tag);
        }
    }

    /**
     * Builds the update packet from the update tag using the standard block entity data packet.
     */
    @Nullable
    @Override public net.minecraft.network.protocol.Packet<net.minecraft.network.protocol.game.ClientGamePacketListener> m_58483_() { return ClientboundBlockEntityDataPacket.m_195640_(this); }

    // ─── Public accessors ─────────────────────────────────────────────────────

    public net.minecraftforge.items.ItemStackHandler getCurrencyInventory() { return currencyInventory; }
    public net.minecraftforge.items.ItemStackHandler getOutputInventory() { return outputInventory; }
    public net.minecraftforge.items.IItemHandler getCombinedHandler() { return combinedHandler; }

    /**
     * Both overloads mark the entity for saving; the one-argument form keeps the previous name.
     */
    public void setOwner(UUID uuid) { this.ownerUUID = uuid; this.m_6596_(); }
    public void setOwner(UUID uuid, String name) { this.ownerUUID = uuid; this.ownerName = name; this.m_6596_(); }
    @Nullable public UUID getOwnerUUID() { return ownerUUID; }
    @Nullable public String getOwnerName() { return ownerName; }

    /**
     * Always marks the entity for saving, but wakes the machine and emits the change event only
     * when the id differs. Clearing the selection to -1 sends null as the trade id.
     */
    public void setSelectedQuestId(long id) {
        long old = selectedQuestId;
        this.selectedQuestId = id;
        this.m_6596_();
        if (old != id) {
            wakeFromIdle("api");
            queueEventAll("trading_machine_selected_trade_changed",
                    id != -1L ? questIdToTradeId(id) : null);
        }
    }
    public long getSelectedQuestId() { return selectedQuestId; }

    /**
     * Grows the quest's array to fit, filling new groups with -1 for unchosen. Example: with no
     * entry, setting group 2 to choice 1 gives [-1, -1, 1].
     */
    public void setSelectedChoice(long questId, int groupIndex, int choiceIndex) {
        int[] arr = selectedChoices.getOrDefault(questId, new int[0]);
        if (groupIndex >= arr.length) {
            int[] newArr = new int[groupIndex + 1];
            java.util.Arrays.fill(newArr, -1);
            System.arraycopy(arr, 0, newArr, 0, arr.length);
            arr = newArr;
        }
        arr[groupIndex] = choiceIndex;
        selectedChoices.put(questId, arr);
        this.m_6596_();
        wakeFromIdle("api");
    }

    /**
     * Clones each array, so callers cannot change the stored choices.
     */
    public Map<Long, int[]> getSelectedChoicesSnapshot() {
        Map<Long, int[]> copy = new HashMap<>();
        for (Map.Entry<Long, int[]> e : selectedChoices.entrySet()) {
            copy.put(e.getKey(), e.getValue().clone());
        }
        return copy;
    }

    /* Returns trade list filtered by the player's quest dependency completion. */
    public List<TradeEntry> getTradeListForPlayer(ServerPlayer player) {
        // Client trade list for one player's team: only trades whose dependencies are complete,
        // with rewards and choices turned into copied stacks and flattened titles.
        if (ServerQuestFile.INSTANCE == null) return List.of();
        TeamData teamData = ServerQuestFile.INSTANCE.getOrCreateTeamData(player);
        if (teamData == null) return List.of();
        return tradeCache.stream()
                .filter(st -> teamData.areDependenciesComplete(st.quest()))
                .map(st -> {
                    List<TradeChoiceGroup> clientGroups = st.choiceGroups().stream().map(grp -> {
                        List<ChoiceEntry> opts = grp.choiceReward().getTable().getWeightedRewards().stream()
                                .map(wr -> {
                                    Reward r = wr.getReward();
                                    if (r instanceof ItemReward ir) {
                                        String name = null;
                                        try { name = flattenJsonText(ir.getRawTitle()); } catch (Throwable ignored) {}
                                        if (name == null || name.isBlank()) {
                                            try { name = ir.getItem().m_41786_().getString(); }
                                            catch (Throwable ignored) { name = "Item Reward"; }
                                        }
                                        // Item options fall back from the reward title to the
                                        // item's name, and then to "Item Reward".
                                        return new ChoiceEntry(ir.getItem().m_255036_(ir.getCount()), "", name);
                                    } else if (r instanceof CommandReward cr) {
                                        String name;
                                        try {
                                            name = flattenJsonText(cr.getRawTitle());
                                            if (name == null || name.isBlank()) name = "Command Reward";
                                        } catch (Throwable e) { name = "Command Reward"; }
                                        return new ChoiceEntry(ItemStack.f_41583_, name, name);
                                    } else {
                                        String name;
                                        try {
                                            name = flattenJsonText(r.getRawTitle());
                                            if (name == null || name.isBlank()) name = "Reward";
                                        } catch (Throwable e) { name = "Reward"; }
                                        return new ChoiceEntry(ItemStack.f_41583_, name, name);
                                    }
                                }).toList();
                        return new TradeChoiceGroup(grp.groupIndex(), opts);
                    }).toList();
                    // Copy requirement stacks so the returned entries don't share the cached stacks
                    List<TaskRequirement> clientReqs = st.requirements().stream()
                            .map(r -> new TaskRequirement(
                                    r.taskId(),
                                    r.currencyItem().m_41777_(),
                                    r.price()))
                            .toList();
                    // Copy item reward stacks for the same reason
                    List<ItemStack> clientItemRewards = st.itemRewards().stream()
                            .map(ItemStack::m_41777_)
                            .toList();
                    return new TradeEntry(st.questId(), st.questTitle(), st.questSubtitle(), clientReqs,
                            clientItemRewards,
                            st.commandRewards().stream().map(cr -> {
                                try {
                                    String t = flattenJsonText(cr.getRawTitle());
                                    return (t != null && !t.isBlank()) ? t : "Command Reward";
                                } catch (Throwable e) { return "Command Reward"; }
                            }).toList(),
                            clientGroups);
                })
                .toList();
    }

    // ─── Stats accessors ──────────────────────────────────────────────────────
    public long getStatUptime() { return System.currentTimeMillis() - statUpstartMs; }
    public long getStatTotalTx() { return statTotalTx; }
    public long getStatSuccessTx() { return statSuccessTx; }
    public long getStatFailedTx() { return statFailedTx; }
    public double getStatPeakThroughput() { return statPeakThroughput; }
    public long getStatTotalEnergy() { return statTotalEnergyConsumed; }
    public long getStatLastTxTime() { return statLastTxTime; }
    public long getStatCacheMisses() { return statCacheMisses; }
    public double getStatAvgQueueDepth() { return statAvgQueueDepth; }
    public int getStatMaxQueueDepth() { return statMaxQueueDepth; }
    /**
     * Transactions per second over the whole uptime; using at least 1 ms avoids division by zero.
     * Example: 50 transactions over 10,000 ms give 5.
     */
    public double getAverageThroughput() {
        long up = Math.max(1L, getStatUptime());
        return statTotalTx / (up / 1000.0);
    }
    public long getEuStored() { return euStored; }
    public long getEuCapacity() { return EU_CAPACITY; }
    /** Integer percentage 0–100 computed from euStored / EU_CAPACITY. */
    public int getEnergyPercent() { return (int) (euStored * 100L / EU_CAPACITY); }
    public RedstoneMode getRedstoneMode() { return redstoneMode; }
    /**
     * Emits no event, unlike cycleRedstoneMode.
     */
    public void setRedstoneMode(RedstoneMode m) { this.redstoneMode = m; this.m_6596_(); }
    public boolean isScriptPaused() { return scriptPaused; }
    public boolean getIsIdle() { return isIdle; }
    public String getLastWakeReason() { return lastWakeReason; }
    public Map<String, Long> getStatCurrencyTotals() { return Collections.unmodifiableMap(statCurrencyTotals); }
    public double getStatLotteryDogeGiven() { return statLotteryDogeGiven; }

    // ─── Control accessors ────────────────────────────────────────────────────
    public void pauseScript() { scriptPaused = true; this.m_6596_(); queueEventAll("trading_machine_paused", "script"); }
    /**
     * Resuming wakes the machine, so trading restarts without waiting for another trigger.
     */
    public void resumeScript() { scriptPaused = false; this.m_6596_(); wakeFromIdle("api"); queueEventAll("trading_machine_resumed", "script"); }

    @Nullable public UUID getCommandUserUUID() { return commandUserUUID; }
    @Nullable public String getCommandUserName() { return commandUserName; }
    /**
     * Emits no event and does not touch the cache; the new user takes effect the next time
     * commands are resolved.
     */
    public void setCommandUser(@Nullable UUID uuid, @Nullable String name) {
        this.commandUserUUID = uuid; this.commandUserName = name; this.m_6596_();
    }

    @Nullable public UUID getDependencyUserUUID() { return dependencyUserUUID; }
    @Nullable public String getDependencyUserName() { return dependencyUserName; }
    /**
     * Clears the cached team data and resolves it again if the player is online. It counts a cache
     * miss for a non-null user and rebuilds the trade cache at once.
     */
    public void setDependencyUser(@Nullable UUID uuid, @Nullable String name) {
        this.dependencyUserUUID = uuid; this.dependencyUserName = name;
        cachedDepTeamData = null;
        if (uuid != null && ServerQuestFile.INSTANCE != null && f_58857_ instanceof ServerLevel sl) {
            ServerPlayer dp = sl.m_7654_().m_6846_().m_11259_(uuid);
            if (dp != null) cachedDepTeamData = ServerQuestFile.INSTANCE.getOrCreateTeamData(dp);
        }
        this.m_6596_();
        if (uuid != null) statCacheMisses++;
        rebuildTradeCache();
    }

    /**
     * With FTB Teams loaded and an owner set, lists the online members of the owner's team. When
     * there is no team manager, no team or any error, or when those conditions do not apply, every
     * online player's name is returned.
     */
    public List<String> getOnlineTeamMemberNames() {
        if (!(f_58857_ instanceof ServerLevel sl)) return List.of();
        List<String> result = new ArrayList<>();
        List<ServerPlayer> online = sl.m_7654_().m_6846_().m_11314_();
        if (EltaViaMod.FTB_TEAMS_LOADED && ownerUUID != null) {
            try {
                dev.ftb.mods.ftbteams.data.TeamManagerImpl mgr =
                        dev.ftb.mods.ftbteams.data.TeamManagerImpl.INSTANCE;
                if (mgr == null) {
                    for (ServerPlayer p : online) result.add(p.m_7755_().getString());
                    return result;
                }
                var teamOpt = mgr.getTeamForPlayerID(ownerUUID);
                if (teamOpt.isEmpty()) {
                    for (ServerPlayer p : online) result.add(p.m_7755_().getString());
                    return result;
                }
                // Member UUIDs go into a set for fast membership checks against online players.
                var teamUUIDs = new java.util.HashSet<UUID>(teamOpt.get().getMembers());
                for (ServerPlayer p : online) {
                    if (teamUUIDs.contains(p.m_20148_())) result.add(p.m_7755_().getString());
                }
            } catch (Throwable ignored) {
                for (ServerPlayer p : online) result.add(p.m_7755_().getString());
            }
            return result;
        }
        for (ServerPlayer p : online) result.add(p.m_7755_().getString());
        return result;
    }

    public ApprovalState getApprovalState() { return approvalState; }

    /**
     * Read-only view that reflects later whitelist changes rather than a copy.
     */
    public List<UUID> getWhitelistCopy() { return Collections.unmodifiableList(whitelist); }

    /**
     * Adding a UUID that is already present does nothing and does not mark the entity for saving.
     */
    public void addToWhitelist(UUID uuid) {
        if (!whitelist.contains(uuid)) { whitelist.add(uuid); this.m_6596_(); }
    }
    public void removeFromWhitelist(UUID uuid) {
        whitelist.remove(uuid); this.m_6596_();
    }

    /**
     * Read-only view of the stacks still waiting for output space.
     */
    public List<ItemStack> getOverflowBuffer() { return Collections.unmodifiableList(overflowBuffer); }
    public void clearOverflowBuffer() { overflowBuffer.clear(); this.m_6596_(); }

    public int getQueueDepth() { return transactionQueue.size(); }
    /**
     * Returns the live deque, so changes made by callers affect the saved history.
     */
    public java.util.ArrayDeque<TransactionRecord> getHistory() { return history; }
    public List<QueueEntry> getTransactionQueueSnapshot() {
        return new java.util.ArrayList<>(transactionQueue);
    }

    /**
     * Drops pending entries without recording failures or emitting events.
     */
    public void clearTransactionQueuePublic() {
        transactionQueue.clear();
        this.m_6596_();
    }

    public void clearHistory() { history.clear(); this.m_6596_(); }

    /**
     * Clears the counters and restarts uptime; history and queue are left untouched.
     */
    public void resetStats() {
        statTotalTx = 0; statSuccessTx = 0; statFailedTx = 0;
        statPeakThroughput = 0.0; statTotalEnergyConsumed = 0;
        statLastTxTime = 0; statCacheMisses = 0;
        statAvgQueueDepth = 0; statMaxQueueDepth = 0;
        statCurrencyTotals.clear(); statLotteryDogeGiven = 0.0;
        statUpstartMs = System.currentTimeMillis();
        this.m_6596_();
    }

    /**
     * Cycles DEFAULT, INVERTED, PULSE and back to DEFAULT, reporting the new mode in lower case.
     */
    public void cycleRedstoneMode() {
        RedstoneMode[] vals = RedstoneMode.values();
        redstoneMode = vals[(redstoneMode.ordinal() + 1) % vals.length];
        this.m_6596_();
        queueEventAll("trading_machine_redstone_mode_changed", redstoneMode.name().toLowerCase());
    }

    @Nullable public ErrorRecord getLastError() { return lastError; }

    /**
     * Returns the current list object, which the next rebuild replaces rather than changes.
     */
    public List<ServerTradeEntry> getTradeCache() { return tradeCache; }

    /**
     * Forces an immediate rebuild and always emits the refresh event, so the event can arrive
     * twice when the trade count also changed.
     */
    public void forceRebuildCache() {
        wakeFromIdle("api");
        scanCooldown = 0;
        rebuildTradeCache();
        statCacheMisses++;
        queueEventAll("trading_machine_cache_refreshed");
    }

    /**
     * Puts the entry at the front and processes it at once as a manual trade, bypassing redstone
     * pause; the queue size limit still applies and returns queue_full.
     */
    public Object[] executeImmediateViaQueue(long questId, int count) {
        if (transactionQueue.size() >= MAX_QUEUE_SIZE) return new Object[]{false, "queue_full"};
        String txId = String.format("tm-%08x", txCounter.getAndIncrement());
        QueueEntry entry = new QueueEntry(txId, questId, count);
        transactionQueue.addFirst(entry);
        return processSingleQueueEntry(transactionQueue.peekFirst(), true);
    }

    /**
     * Quiet variant that sends no ComputerCraft events but still records history and stats.
     */
    public Object[] executeImmediateViaQueueQuiet(long questId, int count) {
        if (transactionQueue.size() >= MAX_QUEUE_SIZE) return new Object[]{false, "queue_full"};
        String txId = String.format("tm-%08x", txCounter.getAndIncrement());
        QueueEntry entry = new QueueEntry(txId, questId, count);
        transactionQueue.addFirst(entry);
        return processSingleQueueEntryQuiet(transactionQueue.peekFirst(), true);
    }
}
