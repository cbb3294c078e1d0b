/*
 * Runs a laser block that clears a remote area of blocks. Once a target is set, the next powered
 * tick runs a flood-fill scan that queues the non-air positions connected to the target. Each
 * later server tick spends EU and handles queued blocks at a fractional rate, moving their drops
 * into a 54-slot inventory. The scan force-loads every chunk it touches, and those chunks are
 * released when the queue runs out, the target changes or the block entity is removed. A claimed
 * chunk skips a block, while a full inventory or a failed fluid step pauses on it, leaving it at
 * the head of the queue to retry. Energy arrives through a GregTech energy container when GTCEU is
 * loaded, and clients learn progress and beam position from a custom packet and the update tag,
 * kept in static maps keyed by laser position.
 */
package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.eltavia.EltaViaMod;
import com.eltavia.gui.ShipLaserMenu;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.network.LaserBeamSyncPacket;
import com.eltavia.network.EltaViaNetwork;

import dev.ftb.mods.ftbchunks.api.ChunkTeamData;
import dev.ftb.mods.ftbchunks.api.ClaimedChunk;
import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftblibrary.math.ChunkDimPos;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Subclasses supply isMineable, which decides whether a queued block is taken or counted as
 * skipped, and isSalvage, which picks the menu title and the salvage flag sent to clients.
 */
public abstract class ShipLaserBlockEntity extends BlockEntity implements MenuProvider {

    // ── Energy ───────────────────────────────────────────────────
    public static final long LASER_VOLTAGE     = 131_072L;  // LuV
    /**
     * Caps the amps taken per network call at one, so each accepted call adds at most one
     * voltage's worth of EU.
     */
    public static final long LASER_AMPERAGE    = 1L;
    /**
     * 131,072 × 1 = 131,072 EU, the same amount serverTick subtracts on each working tick, though
     * that code subtracts LASER_VOLTAGE directly.
     */
    public static final long ENERGY_PER_TICK   = LASER_VOLTAGE * LASER_AMPERAGE;

    // ── Scan limits ───────────────────────────────────────────────
    public static final int  MAX_SCAN_BLOCKS   = 250_000;
    /**
     * Compared squared in performScan: a neighbour at offset (100, 80, 0) gives 10,000 + 6,400 =
     * 16,400, more than 128 × 128 = 16,384, so it is left out.
     */
    public static final int  MAX_SCAN_RADIUS   = 128;
    /**
     * Wall-clock budget for one scan, which runs inside a single server tick; when it is exceeded
     * the scan keeps whatever it has found so far.
     */
    public static final long MAX_SCAN_MS       = 5_000L;
    /**
     * Straight-line limit applied by setTarget, and only when the target is in the same dimension
     * as the laser.
     */
    public static final int  MAX_RANGE_BLOCKS  = 1_000;

    // ── State ─────────────────────────────────────────────────────
    @Nullable protected BlockPos laserTargetPos     = null;
    /**
     * Resolved to a ServerLevel on every tick; if that dimension is not loaded, the tick returns
     * without deactivating.
     */
    @Nullable protected ResourceKey<Level> laserTargetDim = null;
    /**
     * Checked against FTB Chunks team membership; while it is null, every claimed chunk is
     * refused.
     */
    @Nullable protected UUID ownerUUID              = null;
    /**
     * True only while a job has queued blocks and the laser has power, a target and energy;
     * status, beam sync and the load-time reset all read it.
     */
    protected boolean active                        = false;
    /**
     * Starts true so that the first powered tick with a target runs performScan instead of mining.
     */
    protected boolean scanDirty                     = true;
    /**
     * Both pause flags are cleared at the start of each block attempt and set when the head block
     * can't be finished. They keep their value between ticks, so getStatus reports the pause until
     * the block is tried again.
     */
    protected boolean pausedInventory               = false;
    protected boolean pausedFluid                   = false;
    /**
     * Stands in for the redstone POWERED property; it is set through setCCForceActive and saved
     * with the block.
     */
    protected boolean forceActive                   = false;
    /**
     * Filled by the energy capability up to 20 × LASER_VOLTAGE and drained by LASER_VOLTAGE on
     * each working tick; a tick only works with at least one full LASER_VOLTAGE stored.
     */
    protected long energyBuffer                     = 0;
    /**
     * Incremented on every server tick and reset to zero by both energy-input paths of the
     * capability.
     */
    private int ticksSinceEnergy = 0;
    /**
     * Set from the scan size. processedBlocks counts every dequeued block, air and skipped blocks
     * included, so it reaches totalBlocks when the queue empties.
     */
    protected int totalBlocks                 = 0;
    protected int processedBlocks             = 0;
    protected int skippedBlocks               = 0;

    // ── Smooth speed ──────────────────────────────────────────────
    // 0.8 blocks/tick = 16 blocks/sec
    private static final float BLOCKS_PER_TICK = 0.8f;
    /**
     * Carries the fractional part of the block budget between ticks; it is not saved, so it
     * restarts at zero after a reload.
     */
    private float tickAccumulator = 0f;

    // ── Processing queue ─────────────────────────────────────────
    protected final ArrayDeque<BlockPos> selectionQueue = new ArrayDeque<>();
    // Chunks (packed ChunkPos) the scans force-loaded in the target level, unforced when the job ends
    protected final Set<Long> forcedChunks = new HashSet<>();

    // ── Client render state ───────────────────────────────────────
    @Nullable protected BlockPos currentMiningPos   = null;
    /**
     * These three maps are static and so shared by every laser on the client, keyed by laser
     * position. handleUpdateTag fills them and setRemoved clears them on the client; the beam
     * target is only present while the beam is on.
     */
    public static final java.util.Map<BlockPos, BlockPos> CLIENT_BEAM_TARGET =
            new java.util.HashMap<>();
    public static final java.util.Map<BlockPos, Boolean>  CLIENT_IS_ACTIVE =
            new java.util.HashMap<>();
    public static final java.util.Map<BlockPos, Boolean>  CLIENT_IS_SALVAGE =
            new java.util.HashMap<>();

    // ── Inventory — 54 slots ──────────────────────────────────────
    protected final ItemStackHandler inventory = new ItemStackHandler(54) {
        // Any slot change, whether from insertAll or from an outside handler, marks the block
        // entity dirty so the change is saved.
        @Override protected void onContentsChanged(int slot) { setChanged(); }
    };
    /**
     * Wraps the same handler; reviveCaps replaces it after invalidateCaps.
     */
    private LazyOptional<IItemHandler> inventoryCap = LazyOptional.of(() -> inventory);

    // ── GTCEU energy capability ───────────────────────────────────
    private LazyOptional<IEnergyContainer> energyCap = LazyOptional.of(this::buildEnergyCap);

    // ── GTM Things cover support ──────────────────────────────────
    private EltaViaCoverHolder coverHolder;
    /**
     * Stays empty until getCoverHolder builds the holder. getCapability calls getCoverHolder
     * first, so coverable queries made while either mod is loaded see the holder's optional.
     */
    private LazyOptional<ICoverable> coverableCap = LazyOptional.empty();

    /**
     * Returns the EltaViaCoverHolder, creating it on first call when
     * GTM Things or GTNA is loaded; otherwise returns null.
     */
    public EltaViaCoverHolder getCoverHolder() {
        // The holder is built at most once. With neither mod loaded it stays null, and the callers
        // in load and handleUpdateTag only call this under the same flags.
        if (coverHolder == null && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            coverHolder   = new EltaViaCoverHolder(this);
            coverableCap  = LazyOptional.of(() -> coverHolder);
        }
        return coverHolder;
    }

    protected ShipLaserBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // ── Abstract hooks ────────────────────────────────────────────
    protected abstract boolean isMineable(BlockState state, Level level);
    public abstract boolean isSalvage();

    // ── Main tick ─────────────────────────────────────────────────
    protected void serverTick(Level level, BlockPos pos, BlockState state) {
        // Returning here on the client is what makes the ServerLevel cast below hold.
        if (level.isClientSide()) return;

        // Tick GTM Things cover holder
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null) {
            // Covers tick before the power and energy checks, so they keep running while the laser
            // is idle or unpowered.
            coverHolder.serverTick();
        }

        ticksSinceEnergy++;
        // getValue throws if the block's state lacks POWERED, so every block using this entity
        // must define that property.
        boolean powered = forceActive || state.getValue(BlockStateProperties.POWERED);
        // All three stops go through deactivate and keep the queue, counters and forced chunks, so
        // the job resumes where it left off once the condition clears.
        if (!powered) { deactivate(level); return; }
        if (laserTargetPos == null || laserTargetDim == null) { deactivate(level); return; }
        // Needing one full LASER_VOLTAGE before the drain below keeps the buffer from going
        // negative: 131,072 stored minus 131,072 leaves 0.
        if (energyBuffer < LASER_VOLTAGE) { deactivate(level); return; }

        ServerLevel targetLevel = ((ServerLevel) level).getServer().getLevel(laserTargetDim);
        // With the target dimension unloaded, the tick ends without deactivating, so active and
        // the beam keep their last values.
        if (targetLevel == null) return;

        // The scan gets its own tick and returns before the energy drain, so scanning costs no EU;
        // mining starts on the next tick.
        if (scanDirty) {
            performScan(targetLevel);
            syncClient(level);
            return;
        }

        // The completion log and sync fire only on the tick the job goes from active to done.
        // Later empty ticks return quietly. The job is over, so its forced chunks are released.
        if (selectionQueue.isEmpty()) {
            // Runs on every empty-queue tick. It returns at once when nothing is forced, and it
            // retries chunks that were kept because the target level was unloaded earlier.
            releaseChunks(level);
            if (active) {
                EltaViaMod.LOGGER.info("[EltaVia:Laser] Job complete — {} blocks processed", processedBlocks);
                deactivate(level);
                syncClient(level);
            }
            return;
        }

        // Drain energy every tick while the job has queued blocks, paused or not
        energyBuffer -= LASER_VOLTAGE;

        // The first working tick of a job flips active and marks the entity dirty, which switches
        // getStatus to "active".
        if (!active) { active = true; setChanged(); }

        // ── Smooth speed accumulator ──────────────────────────────
        // Adds 0.8 to accumulator each tick; processes integer part this tick.
        // This gives float-precision rate (16 blocks/sec) with integer block steps.
        tickAccumulator += BLOCKS_PER_TICK;
        // Worked example: tick 1 gives 0.8, so no block; tick 2 gives 1.6, so one block with 0.6
        // left; tick 3 gives 1.4, so one block with 0.4 left. That is about four blocks every five
        // ticks.
        int toProcess = (int) tickAccumulator;
        // Subtracting the integer part keeps the remainder below 1, so the next tick has less than
        // 1.8 and handles at most one block.
        tickAccumulator -= toProcess;

        boolean dirty = false;
        // The loop also stops if the queue empties mid-tick; a break on a pause leaves the blocked
        // position at the head for the next tick.
        for (int i = 0; i < toProcess && !selectionQueue.isEmpty(); i++) {
            // Clearing the flags here means a pause from an earlier tick ends as soon as the head
            // block is attempted again.
            pausedInventory = false;
            pausedFluid = false;
            // The head is only peeked; it is polled once the block is settled, which is what lets
            // a pause keep it queued.
            BlockPos target = java.util.Objects.requireNonNull(selectionQueue.peekFirst());

            // A refused claimed-chunk block counts as both skipped and processed, so progress can
            // still reach 100%.
            if (!canModifyBlock(target, targetLevel)) {
                selectionQueue.pollFirst();
                skippedBlocks++;
                processedBlocks++;
                dirty = true;
                continue;
            }

            BlockState bs = targetLevel.getBlockState(target);

            // Blocks that became air since the scan leave the queue without counting as skipped.
            if (bs.isAir()) {
                selectionQueue.pollFirst();
                processedBlocks++;
                dirty = true;
                continue;
            }

            // This test comes before the fluid check, so a fluid source has to pass isMineable
            // before it reaches processFluidBlock.
            if (!isMineable(bs, targetLevel)) {
                selectionQueue.pollFirst();
                skippedBlocks++;
                processedBlocks++;
                dirty = true;
                continue;
            }

            // Fluid source block — handed to processFluidBlock
            if (bs.getFluidState().isSource()) {
                // Any state whose fluid state is a source takes this path, not only pure fluid
                // blocks, and the block is not set to air here. A false return pauses on it with
                // pausedFluid set.
                if (!processFluidBlock(bs, target, targetLevel)) {
                    pausedFluid = true;
                    currentMiningPos = target;
                    syncClient(level);
                    break;
                }
                pausedFluid = false;
                // On success the position is only dequeued; any change to the block itself is up
                // to processFluidBlock.
                selectionQueue.pollFirst();
                processedBlocks++;
                currentMiningPos = target;
                dirty = true;
                continue;
            }

            // Normal block — collect drops then remove
            List<ItemStack> drops = collectAllDrops(bs, target, targetLevel);

            // The drops are computed before this check. When they don't all fit, the block stays
            // in the world and at the head of the queue, and its drops are computed again on the
            // next attempt.
            if (!canInsertAll(drops)) {
                pausedInventory = true;
                currentMiningPos = target;
                syncClient(level);
                break;
            }

            pausedInventory = false;

            // Clear BlockEntity before setting to air — prevents inventory dump from chests etc.
            BlockEntity be = targetLevel.getBlockEntity(target);
            // collectAllDrops has already copied this block entity's handler contents into drops,
            // so removing it first means its items arrive only through that list. Flag 3 on
            // setBlock notifies neighbours and sends the change to clients.
            if (be != null) targetLevel.removeBlockEntity(target);
            targetLevel.setBlock(target, Blocks.AIR.defaultBlockState(), 3);
            // canInsertAll has just placed these same drops, in the same order, into a copy of
            // this inventory, so they are expected to fit.
            insertAll(drops);

            selectionQueue.pollFirst();
            processedBlocks++;
            currentMiningPos = target;
            dirty = true;
        }

        // One save mark and one sync packet per tick, however many blocks were handled.
        if (dirty) { setChanged(); syncClient(level); }
    }

    // ── Drops ─────────────────────────────────────────────────────
    protected List<ItemStack> collectAllDrops(BlockState state, BlockPos target, ServerLevel level) {
        // There are two sources. If the block entity exposes an item handler with at least one
        // slot, its stacks plus the block's item are returned and the loot table is never
        // consulted; otherwise only the loot table is used.
        List<ItemStack> result = new ArrayList<>();

        // Priority 1: Direct access to BlockEntity inventory (preserves NBT like AE2 cells)
        BlockEntity be = level.getBlockEntity(target);
        if (be != null) {
            // Try to get inventory before BlockEntity is removed
            LazyOptional<IItemHandler> handlerOpt = be.getCapability(ForgeCapabilities.ITEM_HANDLER, null);
            // Queried with a null side, the handler the block entity gives for side-less access.
            if (handlerOpt.isPresent()) {
                IItemHandler handler = handlerOpt.orElse(null);
                if (handler != null && handler.getSlots() > 0) {
                    for (int s = 0; s < handler.getSlots(); s++) {
                        ItemStack stack = handler.getStackInSlot(s);
                        if (!stack.isEmpty()) {
                            // Copying means the tag removal below changes only the dropped stack,
                            // not the one still inside the container.
                            ItemStack copy = stack.copy();
                            result.add(copy);

                            // ── AE2 cell content unpacking ──────────────────────────
                            // If this is an AE2 storage cell, extract the items stored inside it
                            if (EltaViaMod.AE2_LOADED) {
                                List<ItemStack> cellItems = unpackAe2CellContents(copy);
                                if (!cellItems.isEmpty()) {
                                    result.addAll(cellItems);
                                    // Clear the cell's contents so they aren't duplicated
                                    copy.removeTagKey("keys");
                                    // The tags are stripped only when unpacking returned items; a
                                    // cell too full to unpack keeps them and drops as a single
                                    // item.
                                    copy.removeTagKey("amts");
                                }
                            }
                        }
                    }
                    // Add block item drop for the container itself
                    ItemStack blockItem = new ItemStack(state.getBlock().asItem());
                    // The block's item is a fresh stack without block entity data; blocks with no
                    // item form give AIR and are left out.
                    if (blockItem.getItem() != Items.AIR) result.add(blockItem);
                    return result;
                }
            }
        }

        // Priority 2: Loot table
        result.addAll(lootTableDrops(state, target, level));
        return result;
    }

    /**
     * Unpacks items stored inside an AE2 storage cell.
     * AE2 stores items in NBT: keys (list of ItemStacks), amts (array of counts)
     */
    private static List<ItemStack> unpackAe2CellContents(ItemStack cellItem) {
        List<ItemStack> items = new ArrayList<>();

        // An untagged stack has no stored contents to read.
        if (!cellItem.hasTag()) return items;

        // Check if this is an AE2 storage cell by name
        var id = ForgeRegistries.ITEMS.getKey(cellItem.getItem());
        if (id == null) return items;

        String path = id.getPath();
        // An item passes if its path contains any of the three substrings or its namespace is ae2;
        // only an item failing all four tests is rejected.
        if (!path.contains("storage_cell") && !path.contains("portable_cell") &&
            !path.contains("bulk_cell") && !id.getNamespace().equals("ae2")) {
            return items;
        }

        CompoundTag tag = cellItem.getTag();
        // The "keys" list is required; "amts" is optional, and a key with no matching amount
        // counts as 1.
        if (tag == null || !tag.contains("keys", Tag.TAG_LIST)) return items;

        try {
            ListTag keys = tag.getList("keys", Tag.TAG_COMPOUND);
            long[] amts = tag.contains("amts", Tag.TAG_LONG_ARRAY) ? tag.getLongArray("amts") : new long[0];

            for (int i = 0; i < keys.size(); i++) {
                CompoundTag keyTag = keys.getCompound(i);
                // Each key compound is read as an item stack; compounds that give an empty stack
                // are skipped.
                ItemStack stack = ItemStack.of(keyTag);

                if (!stack.isEmpty()) {
                    // The check after this compares the amount with free slots × stack size. With
                    // nothing collected yet and a stack size of 64, that is 54 × 64 = 3,456, so
                    // 4,000 of one item gives up on the whole cell, including stacks already built
                    // from earlier keys.
                    long amount = (i < amts.length) ? amts[i] : 1;
                    // A cell whose contents need more stacks than the 54 slots can hold is kept whole.
                    if (amount > (long) (54 - items.size()) * stack.getMaxStackSize()) return new ArrayList<>();
                    // Extract stacks up to stack size limit
                    while (amount > 0) {
                        // Splits the amount into full stacks: 100 items with a stack size of 64
                        // give batches of 64 and 36.
                        int batch = (int) Math.min(amount, stack.getMaxStackSize());
                        ItemStack batch_stack = stack.copy();
                        batch_stack.setCount(batch);
                        items.add(batch_stack);
                        amount -= batch;
                    }
                }
            }
        } catch (Exception e) {
            // Format doesn't match expected structure — log at debug level only
            EltaViaMod.LOGGER.debug("[EltaVia:Laser] AE2 cell unpack failed: {}", e.getMessage());
        }

        return items;
    }

    private List<ItemStack> lootTableDrops(BlockState state, BlockPos target, ServerLevel level) {
        try {
            // Loot is rolled as if the block were mined with a netherite pickaxe carrying Fortune
            // III, so pickaxe-gated drops appear and fortune-affected drops get that bonus.
            ItemStack harvestTool = new ItemStack(Items.NETHERITE_PICKAXE);
            harvestTool.enchant(Enchantments.BLOCK_FORTUNE, 3);
            LootParams.Builder builder = new LootParams.Builder(level)
                    .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(target))
                    .withParameter(LootContextParams.TOOL, harvestTool)
                    .withOptionalParameter(LootContextParams.BLOCK_ENTITY, level.getBlockEntity(target));
            return state.getDrops(builder);
        } catch (Exception e) {
            // Any exception during loot evaluation falls back to one unit of the block's own item,
            // or to no drops when the block has no item form.
            EltaViaMod.LOGGER.warn("[EltaVia:Laser] Loot table error at {}: {}", target, e.getMessage());
            ItemStack fallback = new ItemStack(state.getBlock().asItem());
            return fallback.getItem() == Items.AIR ? Collections.emptyList() : Collections.singletonList(fallback);
        }
    }

    // ── Fluid ─────────────────────────────────────────────────────
    /** Override in subclasses to handle fluid consumption. Called once per source block. */
    protected boolean processFluidBlock(BlockState state, BlockPos target, ServerLevel level) {
        // Default: nothing to consume, the source block is passed over
        return true;
    }

    /** Returns true if the given fluid block can be consumed. Override in subclasses. */
    protected boolean hasFluidSpace(BlockState state) {
        return true;
    }

    // ── Inventory ─────────────────────────────────────────────────
    protected boolean canInsertAll(List<ItemStack> drops) {
        // Copies every slot into a fresh handler of the same size and inserts there for real,
        // leaving the inventory untouched. Drops go in one after another, so earlier drops use
        // space later ones need: one empty slot and two drops of 64 cobblestone gives false.
        ItemStackHandler sim = new ItemStackHandler(inventory.getSlots());
        for (int s = 0; s < inventory.getSlots(); s++)
            sim.setStackInSlot(s, inventory.getStackInSlot(s).copy());
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) continue;
            ItemStack remaining = drop.copy();
            for (int s = 0; s < sim.getSlots() && !remaining.isEmpty(); s++)
                remaining = sim.insertItem(s, remaining, false);
            // Stops at the first drop that cannot be fully placed.
            if (!remaining.isEmpty()) return false;
        }
        return true;
    }

    /**
     * Walks the slots in the same order as the simulation in canInsertAll, so what passed there
     * lands in the same slots here.
     */
    protected void insertAll(List<ItemStack> drops) {
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) continue;
            ItemStack rem = drop.copy();
            for (int s = 0; s < inventory.getSlots() && !rem.isEmpty(); s++)
                rem = inventory.insertItem(s, rem, false);
        }
    }

    // ── BFS Scan (face neighbours, non-air blocks only) ──
    protected void performScan(ServerLevel targetLevel) {
        // Without a target this returns before scanDirty is cleared; serverTick only calls it
        // after checking the target.
        if (laserTargetPos == null) return;
        // Clearing the queue, counters and currentMiningPos makes a rescan start the job over.
        selectionQueue.clear();
        processedBlocks = 0;
        skippedBlocks   = 0;
        totalBlocks     = 0;
        // Cleared up front so that an air target or a capped scan does not trigger another scan on
        // every tick.
        scanDirty       = false;
        currentMiningPos = null;

        BlockPos origin = laserTargetPos;
        // Every chunk the scan touches is force-loaded, including chunks reached only by air
        // neighbours. releaseChunks clears them when the job finishes, is retargeted or removed.
        targetLevel.setChunkForced(origin.getX() >> 4, origin.getZ() >> 4, true);
        // The origin chunk is forced before the air check, so even an air target forces one chunk;
        // the next tick finds the queue empty and releases it.
        forcedChunks.add(ChunkPos.m_45589_(origin.getX() >> 4, origin.getZ() >> 4));

        // With an air origin the queue stays empty; because active is still false, the next tick
        // releases chunks without logging completion.
        if (targetLevel.getBlockState(origin).isAir()) {
            EltaViaMod.LOGGER.info("[EltaVia:Laser] Target is air, nothing to scan.");
            setChanged(); return;
        }

        EltaViaMod.LOGGER.info("[EltaVia:Laser] Scanning from {}", origin);

        ArrayDeque<BlockPos> queue   = new ArrayDeque<>();
        Set<BlockPos>        visited = new HashSet<>();
        List<BlockPos>       result  = new ArrayList<>();
        queue.add(origin);
        visited.add(origin);
        long t0 = System.currentTimeMillis();

        // Positions only enter the queue when non-air, so the block cap counts only non-air
        // positions.
        while (!queue.isEmpty() && result.size() < MAX_SCAN_BLOCKS) {
            if (System.currentTimeMillis() - t0 > MAX_SCAN_MS) {
                EltaViaMod.LOGGER.warn("[EltaVia:Laser] Scan timeout — {} blocks", result.size());
                break;
            }
            BlockPos cur = queue.poll();
            // Positions are recorded as they are polled, in breadth-first order, so mining later
            // runs outward by face steps from the origin.
            result.add(cur);

            // Axis-6 neighbors (faces only)
            for (net.minecraft.core.Direction dir : net.minecraft.core.Direction.values()) {
                BlockPos nb = cur.relative(dir);
                // visited also holds air neighbours, so each position is tested at most once.
                if (visited.contains(nb)) continue;
                double dx = nb.getX() - origin.getX();
                double dy = nb.getY() - origin.getY();
                double dz = nb.getZ() - origin.getZ();
                // The radius is measured from the origin, not from the current block, so the
                // region is bounded by a sphere around the target.
                if (dx*dx + dy*dy + dz*dz > MAX_SCAN_RADIUS * MAX_SCAN_RADIUS) continue;
                visited.add(nb);
                int cx = nb.getX() >> 4, cz = nb.getZ() >> 4;
                // Every in-radius neighbour's chunk is forced before the air test, so block reads
                // at the edge of the region find the chunk loaded.
                targetLevel.setChunkForced(cx, cz, true);
                forcedChunks.add(ChunkPos.m_45589_(cx, cz));
                // Only non-air neighbours are followed, so the scan covers the connected body of
                // non-air blocks, fluids included, around the target.
                if (!targetLevel.getBlockState(nb).isAir()) queue.add(nb);
            }
        }

        // Everything is in the queue — removal happens during processing
        selectionQueue.addAll(result);
        totalBlocks = result.size();
        EltaViaMod.LOGGER.info("[EltaVia:Laser] Scan done — {} blocks.", totalBlocks);
        setChanged();
    }

    // ── FTBChunks gate ────────────────────────────────────────────
    protected boolean canModifyBlock(BlockPos target, ServerLevel level) {
        // Without FTB Chunks every block may be changed.
        if (!EltaViaMod.FTB_CHUNKS_LOADED) return true;
        try {
            int cx = target.getX() >> 4, cz = target.getZ() >> 4;
            ChunkDimPos cdp = new ChunkDimPos(level.dimension(), cx, cz);
            ClaimedChunk claimed = FTBChunksAPI.api().getManager().getChunk(cdp);
            // Unclaimed chunks are allowed.
            if (claimed == null) return true;
            ChunkTeamData teamData = claimed.getTeamData();
            // A claimed chunk is only allowed when the owner is set and is a member of the
            // claiming team.
            if (ownerUUID != null && teamData.isTeamMember(ownerUUID)) return true;
            EltaViaMod.LOGGER.debug("[EltaVia:Laser] Blocked at {} — claimed chunk", target);
            return false;
        } catch (Throwable t) {
            // Catching Throwable turns linkage errors as well as exceptions into a refusal, logged
            // at error level.
            EltaViaMod.LOGGER.error("[EltaVia:Laser] FTBChunks error: {}", t.getMessage());
            return false; // safe default
        }
    }

    // ── Setters ───────────────────────────────────────────────────
    public boolean setTarget(BlockPos targetPos, ResourceKey<Level> targetDim,
                          Level laserLevel) {
        // The range check only applies within one dimension; a target in another dimension is
        // accepted at any distance.
        if (laserLevel.dimension().equals(targetDim)) {
            // Worked example: an offset of (600, 800, 0) gives √1,000,000 = 1,000, which is not
            // above 1,000, so it is accepted; (600, 801, 0) is rejected.
            double dist = Math.sqrt(this.getBlockPos().distSqr(targetPos));
            if (dist > MAX_RANGE_BLOCKS) {
                EltaViaMod.LOGGER.info("[EltaVia:Laser] Out of range ({} / {} blocks)",
                        (int)dist, MAX_RANGE_BLOCKS);
                return false;
            }
        }
        // releaseChunks looks up the old target level through laserTargetDim, so it must run
        // before that field is overwritten.
        releaseChunks(laserLevel);
        laserTargetPos = targetPos;
        laserTargetDim = targetDim;
        // Forces a rescan on the next powered tick; energy, inventory, owner and forceActive are
        // kept.
        scanDirty = true;
        selectionQueue.clear();
        processedBlocks = 0;
        skippedBlocks   = 0;
        totalBlocks     = 0;
        currentMiningPos = null;
        // active is cleared directly rather than through deactivate, so no sync packet goes out
        // here.
        active = false;
        pausedInventory = false;
        pausedFluid = false;
        setChanged();
        return true;
    }

    public void setOwner(UUID uuid) { this.ownerUUID = uuid; setChanged(); }

    /** Unforces the chunks the scans forced; they are kept while the target level is not loaded. */
    private void releaseChunks(@Nullable Level laserLevel) {
        // Returns without clearing when called with a client level, with no target dimension, or
        // while the target level is not loaded, so the chunks stay recorded for a later call.
        if (forcedChunks.isEmpty() || !(laserLevel instanceof ServerLevel sl) || laserTargetDim == null) return;
        ServerLevel targetLevel = sl.getServer().getLevel(laserTargetDim);
        if (targetLevel == null) return;
        for (long c : forcedChunks) targetLevel.setChunkForced(ChunkPos.m_45592_(c), ChunkPos.m_45602_(c), false);
        forcedChunks.clear();
        setChanged();
    }

    private void deactivate(Level level) {
        // Only acts on the change from active to inactive, so repeated stop ticks send no further
        // packets.
        if (active) {
            active = false;
            currentMiningPos = null;
            setChanged();
            syncClient(level);
        }
    }

    protected void syncClient(Level level) {
        if (level instanceof ServerLevel sl) {
            // The beam is on only while active and after a block has been worked on; otherwise no
            // target position is sent.
            boolean beamOn = active && currentMiningPos != null;
            // Sent to players tracking the laser's own chunk, not the target's chunk.
            EltaViaNetwork.CHANNEL.send(
                    PacketDistributor.TRACKING_CHUNK.with(() -> sl.getChunkAt(worldPosition)),
                    new LaserBeamSyncPacket(worldPosition, beamOn, isSalvage(),
                            beamOn ? currentMiningPos : null));
        }
    }

    // ── Status ────────────────────────────────────────────────────
    public String getStatus() {
        // Pause flags are checked first, so a paused running job reports the pause. "complete"
        // needs active false and processed ≥ total > 0: 400 of 400 gives complete, and 0 of 0
        // gives idle.
        if (pausedInventory) return "paused_inventory";
        if (pausedFluid)     return "paused_fluid";
        if (active)          return "active";
        if (totalBlocks > 0 && processedBlocks >= totalBlocks) return "complete";
        return "idle";
    }

    public int getProgressPercent() {
        // Truncates: 150 of 400 gives 37.5, reported as 37; a zero total returns 0 instead of
        // dividing.
        return totalBlocks == 0 ? 0 : (int)(processedBlocks * 100.0 / totalBlocks);
    }

    // ── GTCEU energy cap ──────────────────────────────────────────
    private IEnergyContainer buildEnergyCap() {
        // Input-only container backed by energyBuffer; both input paths clamp to the free space.
        return new IEnergyContainer() {
            @Override public boolean inputsEnergy(@javax.annotation.Nullable Direction side)  { return true; }
            @Override public boolean outputsEnergy(@javax.annotation.Nullable Direction side) { return false; }

            @Override
            public long acceptEnergyFromNetwork(@javax.annotation.Nullable Direction side,
                                                long voltage, long amperage) {
                // Non-positive voltage or amperage is refused with 0 amps.
                if (amperage <= 0 || voltage <= 0) return 0;
                // Worked example: 4 A at 131,072 V with 262,144 EU free gives amps 1, eu 131,072,
                // accept 131,072, and returns 1. With 50,000 free it stores 50,000 and still
                // returns 1.
                long amps  = Math.min(amperage, LASER_AMPERAGE);
                long eu    = amps * voltage;
                long space = getEnergyCapacity() - energyBuffer;
                long accept = Math.min(eu, space);
                // A full buffer accepts nothing and reports 0 amps.
                if (accept <= 0) return 0;
                energyBuffer += accept;
                ticksSinceEnergy = 0;
                return amps;
            }

            @Override
            public long changeEnergy(long delta) {
                if (delta <= 0) return 0;
                // Only additions are taken, clamped to the free space; a zero or negative delta
                // changes nothing and returns 0.
                long add = Math.min(delta, getEnergyCapacity() - energyBuffer);
                energyBuffer += add;
                ticksSinceEnergy = 0;
                return add;
            }

            @Override public long getEnergyStored()      { return energyBuffer; }
            // 20 × 131,072 = 2,621,440 EU, enough for 20 working ticks.
            @Override public long getEnergyCapacity()    { return LASER_VOLTAGE * 20; }
            @Override public long getEnergyCanBeInserted() { return getEnergyCapacity() - energyBuffer; }
            @Override public long getInputVoltage()      { return LASER_VOLTAGE; }
            @Override public long getInputAmperage()     { return LASER_AMPERAGE; }
            @Override public long getOutputVoltage()     { return 0; }
            @Override public long getOutputAmperage()    { return 0; }
        };
    }

    // ── Capability ────────────────────────────────────────────────
    @Override
    @javax.annotation.Nonnull
    public <T> LazyOptional<T> getCapability(@javax.annotation.Nonnull Capability<T> cap,
                                              @Nullable Direction side) {
        // The inventory is offered on every side, including null.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return inventoryCap.cast();
        // The GTCEU flag is checked before the GTCapability field is touched, so the energy
        // capability only exists with GTCEU loaded.
        if (EltaViaMod.GTCEU_LOADED && cap == com.gregtechceu.gtceu.api.capability.GTCapability.CAPABILITY_ENERGY_CONTAINER)
            return energyCap.cast();
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && cap == com.gregtechceu.gtceu.api.capability.GTCapability.CAPABILITY_COVERABLE) {
            // Ensure coverHolder is created before accessing coverableCap
            getCoverHolder();
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // The entity's own optionals are invalidated alongside the inherited ones, so holders of
        // them see the removal.
        inventoryCap.invalidate();
        energyCap.invalidate();
        coverableCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Invalidated optionals stay invalid, so fresh ones are built. The coverable one is only
        // rebuilt if a holder exists; otherwise getCoverHolder builds it when first needed.
        inventoryCap = LazyOptional.of(() -> inventory);
        energyCap    = LazyOptional.of(this::buildEnergyCap);
        if (coverHolder != null)
            coverableCap = LazyOptional.of(() -> coverHolder);
    }

    // ── NBT ───────────────────────────────────────────────────────
    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        // The target is written only when set, with its dimension inside it when known.
        if (laserTargetPos != null) {
            CompoundTag t = new CompoundTag();
            t.putInt("x", laserTargetPos.getX());
            t.putInt("y", laserTargetPos.getY());
            t.putInt("z", laserTargetPos.getZ());
            if (laserTargetDim != null)
                t.putString("dim", laserTargetDim.location().toString());
            tag.put("LaserTarget", t);
        }
        tag.putBoolean("Active",      active);
        tag.putBoolean("ForceActive", forceActive);
        tag.putLong   ("Energy",      energyBuffer);
        tag.putInt    ("Total",       totalBlocks);
        tag.putInt    ("Processed",   processedBlocks);
        tag.putInt    ("Skipped",     skippedBlocks);
        tag.putBoolean("ScanDirty",   scanDirty);
        tag.put("Inventory", inventory.serializeNBT());
        // The forced chunk set is saved as a long array so those chunks can still be released
        // after a restart.
        tag.m_128388_("ForcedChunks", forcedChunks.stream().mapToLong(Long::longValue).toArray());
        if (ownerUUID != null) tag.putUUID("Owner", ownerUUID);
        // Save cover holder state
        if (coverHolder != null) {
            // The cover holder writes into the same top-level tag.
            coverHolder.saveToTag(tag);
        }
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.contains("LaserTarget")) {
            CompoundTag t = tag.getCompound("LaserTarget");
            laserTargetPos = new BlockPos(t.getInt("x"), t.getInt("y"), t.getInt("z"));
            // Without "dim", laserTargetDim keeps whatever value it already had.
            if (t.contains("dim"))
                laserTargetDim = ResourceKey.create(
                        Registries.DIMENSION,
                        new ResourceLocation(t.getString("dim")));
        }
        active          = tag.getBoolean("Active");
        forceActive     = tag.getBoolean("ForceActive");
        energyBuffer    = tag.getLong   ("Energy");
        totalBlocks     = tag.getInt    ("Total");
        processedBlocks = tag.getInt    ("Processed");
        skippedBlocks   = tag.getInt    ("Skipped");
        scanDirty       = tag.getBoolean("ScanDirty");

        if (tag.contains("Inventory")) inventory.deserializeNBT(tag.getCompound("Inventory"));
        // Loaded chunk values are added to whatever the set already holds.
        for (long c : tag.getLongArray("ForcedChunks")) forcedChunks.add(c);
        // The step after the cover restore turns any saved unfinished job (active, or processed
        // below total) into a rescan. For example, 150 of 400 saved sets scanDirty, and
        // performScan then zeroes the counters; a finished, inactive job keeps its saved counters.
        if (tag.hasUUID("Owner")) ownerUUID = tag.getUUID("Owner");
        // Restore cover holder state (lazily instantiated if needed)
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && tag.contains("EltaViaCovers"))
            getCoverHolder().loadFromTag(tag);

        // Never restore active=true without a valid scan — snap to idle
        if (active || processedBlocks < totalBlocks) { active = false; scanDirty = true; }
    }

    // ── Client sync ───────────────────────────────────────────────
    @Override
    public CompoundTag getUpdateTag() {
        // Built from scratch rather than from the saved data, so clients get display fields but
        // not the inventory, energy or owner.
        CompoundTag tag = new CompoundTag();
        boolean beamOn = active && currentMiningPos != null;
        tag.putBoolean("BeamActive",  beamOn);
        tag.putBoolean("IsSalvage",   isSalvage());
        tag.putInt   ("Total",        totalBlocks);
        tag.putInt   ("Processed",    processedBlocks);
        // Status string for the client
        tag.putString("Status",       getStatus());
        if (beamOn) {
            tag.putInt("BeamX", currentMiningPos.getX());
            tag.putInt("BeamY", currentMiningPos.getY());
            tag.putInt("BeamZ", currentMiningPos.getZ());
        }
        if (laserTargetPos != null) {
            tag.putInt("TargX", laserTargetPos.getX());
            tag.putInt("TargY", laserTargetPos.getY());
            tag.putInt("TargZ", laserTargetPos.getZ());
            if (laserTargetDim != null)
                tag.putString("TargDim", laserTargetDim.location().toString());
        }
        // Include cover holder state in update tag
        if (coverHolder != null) {
            coverHolder.saveToTag(tag);
        }
        return tag;
    }

    @Nullable @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // ClientboundBlockEntityDataPacket.create(this) builds its payload from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        // Beam and salvage flags go into the static client maps, while the counters and target
        // position go into this instance's fields.
        boolean beamActive = tag.getBoolean("BeamActive");
        CLIENT_IS_SALVAGE.put(worldPosition, tag.getBoolean("IsSalvage"));
        CLIENT_IS_ACTIVE.put(worldPosition,  beamActive);
        totalBlocks     = tag.getInt("Total");
        processedBlocks = tag.getInt("Processed");
        // The target position is only overwritten when the tag carries one.
        if (tag.contains("TargX"))
            laserTargetPos = new BlockPos(tag.getInt("TargX"), tag.getInt("TargY"), tag.getInt("TargZ"));
        // The beam target is removed whenever the beam is off or its coordinates are absent.
        if (beamActive && tag.contains("BeamX"))
            CLIENT_BEAM_TARGET.put(worldPosition,
                    new BlockPos(tag.getInt("BeamX"), tag.getInt("BeamY"), tag.getInt("BeamZ")));
        else
            CLIENT_BEAM_TARGET.remove(worldPosition);
        // Restore cover holder state (lazily instantiated if needed)
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && tag.contains("EltaViaCovers"))
            getCoverHolder().loadFromTag(tag);
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // The static maps are only written on the client, so they are only cleared there.
        if (level != null && level.isClientSide()) {
            CLIENT_BEAM_TARGET.remove(worldPosition);
            CLIENT_IS_ACTIVE.remove(worldPosition);
            CLIENT_IS_SALVAGE.remove(worldPosition);
        }
        // Notify the cover holder that the block entity was removed
        if (coverHolder != null) coverHolder.onRemoved();
        // A removed laser ends its job: its forced chunks are released (a reloaded unfinished job rescans)
        releaseChunks(level);
    }

    @Override
    public void onLoad() {
        // Only a holder that already exists is notified; none is created here.
        super.onLoad();
        // Notify an existing cover holder if GTMTHINGS/GTNA are loaded
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null)
            coverHolder.onLoad();
    }

    // ── MenuProvider ──────────────────────────────────────────────
    @Override
    public Component getDisplayName() {
        // The translation key is chosen by isSalvage.
        return Component.translatable(isSalvage()
                ? "block.eltavia.ship_salvage_laser"
                : "block.eltavia.ship_mining_laser");
    }

    @Nullable @Override
    public AbstractContainerMenu createMenu(int id, Inventory inv, Player player) {
        // The menu is handed this block entity directly.
        return new ShipLaserMenu(id, inv, this);
    }

    // ── Accessors ─────────────────────────────────────────────────
    @Nullable public BlockPos              getLaserTargetPos() { return laserTargetPos; }
    @Nullable public ResourceKey<Level>    getLaserTargetDim() { return laserTargetDim; }
    public boolean isActive()         { return active; }
    public int     getTotalBlocks()   { return totalBlocks; }
    public int     getProcessedBlocks(){ return processedBlocks; }
    public int     getSkippedBlocks() { return skippedBlocks; }
    public long    getEnergyBuffer()  { return energyBuffer; }
    /**
     * Returns the live handler, so changes made through it go through onContentsChanged and are
     * saved.
     */
    public ItemStackHandler getInventory() { return inventory; }
    public boolean isForceActive()    { return forceActive; }
    @Nullable public UUID getOwnerUUID() { return ownerUUID; }

    // ── CC Peripheral helpers ─────────────────────────────────────
    public void setCCForceActive(boolean value) {
        this.forceActive = value;
        Level l = getLevel();
        // Turning the override off stops the laser at once; turning it on takes effect on the next
        // serverTick, provided a target and energy are present.
        if (!value && l != null) deactivate(l);
        setChanged();
    }
}
