package com.torlerel.blocks;

import com.torlerel.DeepSpaceMod;
import com.torlerel.init.DSBlocks;
import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.energy.EnergyStorage;
import net.minecraftforge.energy.IEnergyStorage;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Nuclear Breeder Reactor.
 *
 * Burns uranium, uranium-235 or thorium ingots from a single fuel slot and outputs
 * both GregTech EU (pushed to adjacent GT energy containers) and Forge Energy
 * (pushed to adjacent Forge energy receivers).
 *
 * Fuel types:
 *   Uranium      → tier 7 voltage, 16 A.
 *   Uranium-235  → tier 8 voltage, 16 A.
 *   Thorium      → tier 7 voltage, 32 A.
 *
 * One ingot adds 1,728,000 ticks of fuel; a new ingot is only taken once the
 * fuel clock has run out.
 */
public class BreederReactorBlockEntity extends BlockEntity implements MenuProvider {

    // ── Energy tiers (GTValues tier constants) ────────────────────────────────
    /** Output tier for normal uranium fuel. */
    private static final int  GT_TIER        = 7;
    private static final long GT_VOLTAGE     = GTValues.V[GT_TIER];
    private static final long GT_AMPERAGE    = 16L;
    private static final long GT_EU_PER_TICK = GT_AMPERAGE * GT_VOLTAGE;

    /** Output tier for U-235 fuel. */
    private static final int  UV_TIER        = 8;
    private static final long UV_VOLTAGE     = GTValues.V[UV_TIER];
    private static final long UV_AMPERAGE    = 16L;
    private static final long UV_EU_PER_TICK = UV_AMPERAGE * UV_VOLTAGE;

    /** Thorium runs at the normal voltage with double the amperage. */
    private static final long THORIUM_VOLTAGE     = GT_VOLTAGE;
    private static final long THORIUM_AMPERAGE    = 32L;
    private static final long THORIUM_EU_PER_TICK = THORIUM_AMPERAGE * THORIUM_VOLTAGE;
    private static final long FE_PER_EU   = 4L;

    /**
     * The FE base rate comes from the uranium EU rate. The U-235 and thorium branches in
     * serverTick use multiples of it.
     */
    private static final long   FE_PER_TICK       = GT_EU_PER_TICK * FE_PER_EU;
    /**
     * EnergyStorage takes int capacities, so the 200-tick size is capped at Integer.MAX_VALUE.
     */
    private static final int    FE_BUFFER          = (int) Math.min(FE_PER_TICK * 200L, Integer.MAX_VALUE); // 200 ticks buffer
    private static final long   FE_PER_TICK_MAX    = FE_PER_TICK * 4L;

    // Accepted fuel items, matched by registry name.
    private static final ResourceLocation URANIUM_INGOT_RL    = new ResourceLocation("gtceu", "uranium_ingot");
    private static final ResourceLocation URANIUM_235_INGOT_RL = new ResourceLocation("gtceu", "uranium_235_ingot");
    private static final ResourceLocation THORIUM_INGOT_RL    = new ResourceLocation("gtceu", "thorium_ingot");

    // ── State ─────────────────────────────────────────────────────────────────
    private long fuelRemainingTicks = 0L;   // game-ticks of fuel left (synced via ContainerData)
    private long euBuffered         = 0L;   // EU held for GT network delivery
    private long lastTickAmpsOutput = 0L;   // amps successfully pushed last GT tick (for overlay)
    private long currentOutputVoltage = GT_VOLTAGE; // current per-amp output tier
    private long currentOutputAmperage = GT_AMPERAGE;
    private int  outputPercent      = 100;  // 0–100
    private int  burnAccumulator    = 0;    // sub-tick accumulator for output % burn rate scaling

    // ── Item handler — holds fuel ingots waiting to be burned ─────────────────
    private final ItemStackHandler fuelHandler = new ItemStackHandler(1) {
        @Override public boolean isItemValid(int slot, @Nonnull ItemStack stack) {
            // Only the three recognised ingots can be inserted through the handler.
            return isUraniumFuel(stack);
        }
        @Override protected void onContentsChanged(int slot) { BreederReactorBlockEntity.this.setChanged(); }
        @Override public int getSlotLimit(int slot) { return 64; }
    };

    private final LazyOptional<IItemHandler> itemCap = LazyOptional.of(() -> fuelHandler);

    // ── Sync data (server→client via GUI) ────────────────────────────────────
    // Indices 0-2: lower/middle/upper 16-bit chunks of fuelRemainingTicks (48 bits total)
    // Index 3: outputPercent (0–100)
    private final ContainerData containerData = new ContainerData() {
        @Override public int get(int index) {
            return switch (index) {
                // The menu data sync carries only 16 bits per slot, so the 48-bit fuel clock is
                // split over three slots. For example, 1,728,000 (0x1A5E00) goes out as 24064, 26
                // and 0. Bits above 48 are never sent.
                case 0 -> (int)(fuelRemainingTicks & 0xFFFF);
                case 1 -> (int)((fuelRemainingTicks >> 16) & 0xFFFF);
                case 2 -> (int)((fuelRemainingTicks >> 32) & 0xFFFF);
                case 3 -> outputPercent;
                default -> 0;
            };
        }
        @Override public void set(int index, int value) {
            switch (index) {
                // Each slot replaces only its own 16-bit chunk and keeps the other two. The three
                // updates can therefore arrive in any order and still rebuild the full value.
                case 0 -> fuelRemainingTicks = (fuelRemainingTicks & ~0xFFFFL) | (value & 0xFFFFL);
                case 1 -> fuelRemainingTicks = (fuelRemainingTicks & ~0xFFFF0000L) | ((long)(value & 0xFFFF) << 16);
                case 2 -> fuelRemainingTicks = (fuelRemainingTicks & ~0xFFFF00000000L) | ((long)(value & 0xFFFF) << 32);
                // Values coming from the client side are clamped to the same 0–100 range as the
                // setter.
                case 3 -> outputPercent = Math.max(0, Math.min(100, value));
            }
        }
        @Override public int getCount() { return 4; }
    };

    // ── FE buffer (internal only — insertion blocked, extraction allowed) ─────
    private final EnergyStorage feBuffer = new EnergyStorage(FE_BUFFER, 0, (int) Math.min(FE_PER_TICK_MAX, Integer.MAX_VALUE)) {
        @Override public boolean canReceive() { return false; }
        // The reactor fills the buffer itself; canReceive() still tells neighbours it takes no input.
        @Override public int receiveEnergy(int amount, boolean simulate) {
            int received = Math.max(0, Math.min(capacity - energy, amount));
            if (!simulate) energy += received;
            return received;
        }
    };
    private final LazyOptional<IEnergyStorage> feCap = LazyOptional.of(() -> feBuffer);

    // ── GT energy container (output only; no external insertion) ──────────────
    private final IEnergyContainer gtContainer = new IEnergyContainer() {
        @Override public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) { return 0; }
        @Override public boolean inputsEnergy(Direction side)  { return false; }
        @Override public boolean outputsEnergy(Direction side) { return true; }

        @Override
        public long changeEnergy(long delta) {
            long prev = euBuffered;
            // Adds past the capacity are clipped and removals stop at zero. The return value is
            // the change actually applied, which can be smaller than delta.
            euBuffered = Math.max(0, Math.min(euBuffered + delta, getEnergyCapacity()));
            return euBuffered - prev;
        }

        @Override public long getEnergyStored()      { return euBuffered; }
        // Fixed capacity: 200 ticks of the highest (U-235) output.
        @Override public long getEnergyCapacity()    { return UV_EU_PER_TICK * 200L; }
        @Override public long getInputVoltage()      { return 0; }
        @Override public long getInputAmperage()     { return 0; }
        @Override public long getOutputVoltage()     { return currentOutputVoltage; }
        @Override public long getOutputAmperage()    { return currentOutputAmperage; }
    };
    private final LazyOptional<IEnergyContainer> gtCap = LazyOptional.of(() -> gtContainer);

    // ── Constructor ───────────────────────────────────────────────────────────
    public BreederReactorBlockEntity(BlockPos pos, BlockState state) {
        super(DSBlocks.BREEDER_REACTOR_BE.get(), pos, state);
    }

    // ── MenuProvider ──────────────────────────────────────────────────────────
    @Nonnull
    @Override
    public Component getDisplayName() {
        return Component.translatable("block.deepspace.breeder_reactor");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int windowId, @Nonnull Inventory playerInv, @Nonnull Player player) {
        return new BreederReactorMenu(windowId, playerInv, this, containerData);
    }

    public ContainerData getContainerData() { return containerData; }
    public ItemStackHandler getFuelHandler() { return fuelHandler; }

    // ── Container validity ────────────────────────────────────────────────────
    public boolean stillValid(Player player) {
        // Closes the menu once the block entity is removed or replaced. The distance limit is 8
        // blocks, since 64 is compared against the squared distance.
        if (this.level == null || this.level.getBlockEntity(this.worldPosition) != this) return false;
        return player.distanceToSqr(this.worldPosition.getX() + 0.5,
                                    this.worldPosition.getY() + 0.5,
                                    this.worldPosition.getZ() + 0.5) <= 64.0;
    }

    // ── Output percent accessor ───────────────────────────────────────────────
    public int getOutputPercent() { return outputPercent; }

    public void setOutputPercent(int percent) {
        this.outputPercent = Math.max(0, Math.min(100, percent));
        this.burnAccumulator = 0; // reset so change takes effect next tick
        this.setChanged();
    }

    // ── Tick ──────────────────────────────────────────────────────────────────
    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  BreederReactorBlockEntity be) {
        // The block state is rewritten only when the active flag flips, not every tick. Flag 3
        // notifies neighbours and sends the change to clients.
        boolean wasActive = state.getValue(BreederReactorBlock.ACTIVE);

        // Take a new ingot from the slot once the fuel clock has run out
        be.tryConsumeIngot();

        // At 0% output the clock is kept but neither fuel burns nor energy is produced, and the
        // block is shown inactive.
        if (be.fuelRemainingTicks > 0 && be.outputPercent != 0) {
            // burnAccumulator handles output < 100%: only deducts fuel every (100 / outputPercent) ticks.
            // At 100%: every tick. At 1%: every 100th tick. At 50%: every 2nd tick.
            be.burnAccumulator += be.outputPercent;
            // The accumulator is below 100 before the add and outputPercent is at most 100, so at
            // most one tick of fuel burns per game tick. At 30% it runs 30, 60, 90, 120 → burn 1
            // and keep 20, which averages to 0.3 ticks burned per tick.
            if (be.burnAccumulator >= 100) {
                long ticksToBurn = be.burnAccumulator / 100;
                be.burnAccumulator -= (int)(ticksToBurn * 100L);
                be.fuelRemainingTicks = Math.max(0, be.fuelRemainingTicks - ticksToBurn);
            }
            be.setChanged();

            long euThisTick;
            long feThisTick;
            // Output rates follow the tier recorded when the ingot that filled the clock was
            // taken, not whatever sits in the fuel slot now.
            if (be.currentOutputVoltage == UV_VOLTAGE) {
                // Integer division truncates, so at low percentages the per-tick EU and FE round
                // down.
                euThisTick = UV_EU_PER_TICK * be.outputPercent / 100L;
                feThisTick = (FE_PER_TICK * FE_PER_EU) * be.outputPercent / 100L;  // 4x FE
                be.currentOutputVoltage = UV_VOLTAGE;
                be.currentOutputAmperage = UV_AMPERAGE;
            } else if (be.currentOutputAmperage == THORIUM_AMPERAGE) {
                euThisTick = THORIUM_EU_PER_TICK * be.outputPercent / 100L;
                feThisTick = (FE_PER_TICK * 2L) * be.outputPercent / 100L;      // 2x FE, 2x GT amperage
                be.currentOutputVoltage = THORIUM_VOLTAGE;
                be.currentOutputAmperage = THORIUM_AMPERAGE;
            } else {
                euThisTick = GT_EU_PER_TICK * be.outputPercent / 100L;
                feThisTick = FE_PER_TICK * be.outputPercent / 100L;
                be.currentOutputVoltage = GT_VOLTAGE;
                be.currentOutputAmperage = GT_AMPERAGE;
            }

            be.feBuffer.receiveEnergy((int) Math.min(feThisTick, Integer.MAX_VALUE), false);
            be.gtContainer.changeEnergy(euThisTick);   // add to GT container for cable distribution

            pushFE(level, pos, be);
            pushGTEU(level, pos, be);

            if (!wasActive) {
                level.setBlock(pos, state.setValue(BreederReactorBlock.ACTIVE, true), 3);
            }
        } else {
            if (wasActive) {
                level.setBlock(pos, state.setValue(BreederReactorBlock.ACTIVE, false), 3);
            }
        }
    }

    // ── Ingot consumption ─────────────────────────────────────────────────────

    /**
     * Try to replenish the fuel clock. When the clock is empty, one ingot is taken
     * from the fuel slot, 1,728,000 ticks are added, and the output voltage and
     * amperage are set according to the ingot type (uranium, U-235 or thorium).
     */
    private void tryConsumeIngot() {
        // Only consume a new ingot when the buffer is empty — prevents fuel from being
        // eaten continuously. Manual insertion (insertFuelIngot) bypasses this gate.
        if (fuelRemainingTicks > 0) return;
        ItemStack stack = fuelHandler.getStackInSlot(0);
        // An empty or non-fuel slot leaves the clock at zero, and the reactor stays idle.
        if (stack.isEmpty() || !isUraniumFuel(stack)) return;

        // The fuel type is read before extraction, because taking the last ingot can leave the
        // slot empty.
        boolean is235 = isUranium235(stack);
        boolean isThoriumFuel = isThorium(stack);
        // Exactly one ingot is taken per refill, however many are queued in the slot.
        fuelHandler.extractItem(0, 1, false);  // consume exactly one ingot
        // This only runs when the clock is at or below zero, so the clock ends up at about one
        // ingot's worth and never more.
        fuelRemainingTicks += 1_728_000L;

        if (is235) {
            currentOutputVoltage = UV_VOLTAGE;
            currentOutputAmperage = UV_AMPERAGE;
        } else if (isThoriumFuel) {
            currentOutputVoltage = THORIUM_VOLTAGE;
            currentOutputAmperage = THORIUM_AMPERAGE;
        } else {
            currentOutputVoltage = GT_VOLTAGE;
            currentOutputAmperage = GT_AMPERAGE;
        }

        this.setChanged();

        DeepSpaceMod.LOGGER.info("[BreederReactor] Consumed {} at {} ({} queued), fuel={}t (~{}h) @ {}%",
            ForgeRegistries.ITEMS.getKey(stack.getItem()),
            this.worldPosition,
            fuelHandler.getStackInSlot(0).getCount(),
            fuelRemainingTicks,
            fuelRemainingTicks / 20L / 3600L,
            outputPercent);
    }

    // ── Forge Energy push ─────────────────────────────────────────────────────
    private static void pushFE(Level level, BlockPos pos, BreederReactorBlockEntity be) {
        // Skips the neighbour scan when there is nothing to send.
        if (be.feBuffer.getEnergyStored() <= 0) return;

        for (Direction dir : Direction.values()) {
            BlockEntity neighbor = level.getBlockEntity(pos.relative(dir));
            if (neighbor == null) continue;

            neighbor.getCapability(ForgeCapabilities.ENERGY, dir.getOpposite()).ifPresent(storage -> {
                if (!storage.canReceive()) return;
                // Each side with a receiver is offered up to the per-tick cap, limited by what is
                // still stored.
                int send = Math.min((int) Math.min(FE_PER_TICK_MAX, Integer.MAX_VALUE),
                                    be.feBuffer.getEnergyStored());
                int accepted = storage.receiveEnergy(send, false);
                // Only the amount the neighbour actually accepted is removed from the buffer.
                be.feBuffer.extractEnergy(accepted, false);
            });
        }
    }

    // ── GregTech EU push ──────────────────────────────────────────────────────
    /**
     * Actively pushes stored EU to adjacent GT energy acceptors through
     * GTCapability.CAPABILITY_ENERGY_CONTAINER.
     *
     * Delivers up to the current output amperage per tick (capped by available EU),
     * stopping early once all amps are used. Delivered amperage is tracked for the
     * debug overlay.
     */
    private static void pushGTEU(Level level, BlockPos pos, BreederReactorBlockEntity be) {
        // This is reset before the early return, so the overlay shows 0 whenever no EU is
        // buffered.
        be.lastTickAmpsOutput = 0;
        if (be.euBuffered <= 0) return;

        long voltage = be.currentOutputVoltage;
        long amperage = be.currentOutputAmperage;
        // Single-element arrays let the capability lambda update the running totals, since it can
        // only capture effectively final locals.
        long[] ampsLeft      = {amperage};
        long[] ampsDelivered = {0L};

        for (Direction dir : Direction.values()) {
            // The amperage budget is shared across all sides and handed out in Direction.values()
            // order. Earlier sides get served first.
            if (ampsLeft[0] <= 0) break;
            BlockEntity neighbor = level.getBlockEntity(pos.relative(dir));
            if (neighbor == null) continue;

            neighbor.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, dir.getOpposite())
                .ifPresent(container -> {
                    // The neighbour is asked about the face that touches this block, which is the
                    // opposite of the direction searched.
                    if (!container.inputsEnergy(dir.getOpposite())) return;
                    // Whole amps only. If the buffer holds less than one amp at the current
                    // voltage, nothing is offered this tick.
                    long maxAmps = Math.min(ampsLeft[0], be.euBuffered / voltage);
                    if (maxAmps <= 0) return;
                    long ampsAccepted = container.acceptEnergyFromNetwork(
                            dir.getOpposite(), voltage, maxAmps);
                    long euSent = ampsAccepted * voltage;
                    // The EU removed equals the amps accepted times the voltage, floored at zero.
                    be.euBuffered = Math.max(0, be.euBuffered - euSent);
                    ampsLeft[0]      -= ampsAccepted;
                    ampsDelivered[0] += ampsAccepted;
                });
        }

        be.lastTickAmpsOutput = ampsDelivered[0];
    }

    // ── Public API ────────────────────────────────────────────────────────────
    /**
     * Pre-charge the reactor clock, bypassing the ingot-consumption path.
     * 1 ingot = 1,728,000 ticks.
     */
    public void initializeWithStarterFuel(int ingots) {
        // This sets the clock rather than adding to it. The long cast keeps large ingot counts
        // from overflowing int, since 2,000 ingots come to 3,456,000,000 ticks.
        this.fuelRemainingTicks = (long) ingots * 1_728_000L;
        this.setChanged();
    }

    /**
     * Adds one ingot's worth of fuel directly to the fuel clock.
     */
    public boolean insertFuelIngot() {
        // This adds fuel whatever the slot holds and whatever is already on the clock, and it
        // always reports success.
        fuelRemainingTicks += 1_728_000L;
        this.setChanged();
        return true;
    }

    public long getFuelRemainingTicks() { return fuelRemainingTicks; }
    public boolean isActive() { return fuelRemainingTicks > 0 && outputPercent > 0; }

    /**
     * SCRAM — emergency shutdown. Immediately zeroes fuel clock so reactor goes inactive
     * on the next tick. The burned fuel is not returned.
     */
    public void scram() {
        this.fuelRemainingTicks = 0;
        this.burnAccumulator    = 0;
        this.setChanged();
        DeepSpaceMod.LOGGER.info("[BreederReactor] SCRAM executed at {}", this.worldPosition);
    }

    /**
     * Returns fuel remaining in game ticks adjusted for current output %.
     * At 50% output, effective ticks = fuelRemainingTicks / 0.5.
     */
    public long getEffectiveFuelRemainingTicks() {
        // At 0% nothing burns, so 0 is returned here rather than dividing by zero.
        if (outputPercent <= 0) return 0;
        // This is the wall-clock estimate at the current burn rate. At 50%, 1,728,000 ticks read
        // as 3,456,000.
        return fuelRemainingTicks * 100L / outputPercent;
    }

    /** Amps of GT EU pushed to adjacent cables in the last server tick (for debug overlay). */
    public long getLastTickAmpsOutput() { return lastTickAmpsOutput; }

    /** Current per-amp output voltage. */
    public long getCurrentOutputVoltage() { return currentOutputVoltage; }

    /** Checks if item is acceptable fuel (uranium, U-235, or thorium ingot). */
    public static boolean isUraniumFuel(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.getItem());
        return URANIUM_INGOT_RL.equals(rl)
            || URANIUM_235_INGOT_RL.equals(rl)
            || THORIUM_INGOT_RL.equals(rl);
    }

    /** Checks if item is specifically Uranium-235 (runs at the higher voltage tier). */
    public static boolean isUranium235(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.getItem());
        return URANIUM_235_INGOT_RL.equals(rl);
    }

    /** Checks if item is specifically a thorium ingot (runs at double amperage). */
    public static boolean isThorium(ItemStack stack) {
        if (stack.isEmpty()) return false;
        ResourceLocation rl = ForgeRegistries.ITEMS.getKey(stack.getItem());
        return THORIUM_INGOT_RL.equals(rl);
    }

    // ── Capability plumbing ───────────────────────────────────────────────────
    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // The same handlers are returned for every side; the side argument is not checked.
        if (cap == ForgeCapabilities.ITEM_HANDLER)              return itemCap.cast();
        if (cap == ForgeCapabilities.ENERGY)                    return feCap.cast();
        if (cap == GTCapability.CAPABILITY_ENERGY_CONTAINER)    return gtCap.cast();
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // Invalidating the optionals makes neighbours holding cached capability references drop
        // them when this block entity goes away.
        super.invalidateCaps();
        itemCap.invalidate();
        feCap.invalidate();
        gtCap.invalidate();
    }

    // ── NBT persistence ───────────────────────────────────────────────────────
    @Override
    public void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        tag.putLong("fuel_ticks",      fuelRemainingTicks);
        tag.putInt ("fe_stored",       feBuffer.getEnergyStored());
        tag.putLong("eu_buffered",     euBuffered);
        tag.putInt ("output_percent",  outputPercent);
        tag.putLong("output_voltage",  currentOutputVoltage);
        tag.putLong("output_amperage", currentOutputAmperage);
        tag.put    ("FuelInventory",   fuelHandler.serializeNBT());
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // A missing key reads as 0, so an untagged save starts with an empty fuel clock.
        fuelRemainingTicks = tag.getLong("fuel_ticks");
        if (tag.contains("fe_stored"))
            feBuffer.receiveEnergy(tag.getInt("fe_stored"), false);
        if (tag.contains("eu_buffered"))
            euBuffered = tag.getLong("eu_buffered");
        if (tag.contains("output_percent"))
            outputPercent = Math.max(0, Math.min(100, tag.getInt("output_percent")));
        if (tag.contains("output_voltage"))
            currentOutputVoltage = tag.getLong("output_voltage");
        if (tag.contains("output_amperage"))
            currentOutputAmperage = tag.getLong("output_amperage");
        if (tag.contains("FuelInventory")) {
            fuelHandler.deserializeNBT(tag.getCompound("FuelInventory"));

            // In saves with no stored voltage, the tier is derived from the slot. U-235 gets its
            // tier and anything else gets the uranium rates.
            if (!tag.contains("output_voltage")) {
                if (isUranium235(fuelHandler.getStackInSlot(0))) {
                    currentOutputVoltage = UV_VOLTAGE;
                    currentOutputAmperage = UV_AMPERAGE;
                } else {
                    currentOutputVoltage = GT_VOLTAGE;
                    currentOutputAmperage = GT_AMPERAGE;
                }
            }
        }
    }

}
