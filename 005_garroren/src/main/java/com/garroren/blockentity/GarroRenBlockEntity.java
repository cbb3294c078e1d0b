package com.garroren.blockentity;

import com.garroren.GarroRen;
import com.garroren.config.GarroRenConfig;
import com.garroren.gtceu.GarroRenCoverHolder;
import com.garroren.menu.GarroRenMenu;
import com.garroren.registry.DMBlockEntities;
import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;
import net.minecraftforge.items.IItemHandler;
import net.minecraftforge.items.ItemStackHandler;
import net.minecraftforge.registries.ForgeRegistries;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Block entity for Doge Miner.
 *
 * <p>Responsibilities:
 * <ul>
 *   <li>Track EU input via {@link IEnergyContainer} — stays powered for 4 ticks after EU pulses.</li>
 *   <li>Consume water every 30 s; stop running if water is insufficient.</li>
 *   <li>Generate one item per {@code interval_ticks} when powered + watered + output has free slot.</li>
 *   <li>Expose the single output slot through {@link ItemStackHandler}.</li>
 *   <li>Accept water through {@link FluidTank}.</li>
 *   <li>Serialize/deserialize all state in NBT.</li>
 * </ul>
 */
public class GarroRenBlockEntity extends BlockEntity implements MenuProvider {

    // ── Inventory ────────────────────────────────────────────────────────────
    /** 1-slot output inventory. Slot 0 is the only slot. */
    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        public int getSlotLimit(int slot) {
            // Read on every call, so a config change applies at once to both inserts and
            // generateItem.
            return GarroRenConfig.MAX_STACK.get();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            Item target = resolveGenerateItem();
            return target != null && stack.m_150930_(target);
        }

        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    // ── Power state ───────────────────────────────────────────────────────────
    private static final int WATER_INTERVAL = 600;
    private static final int  WATER_TANK_CAPACITY = 10_000;
    private static final int POWERED_TIMEOUT_TICKS = 4;
    private boolean powered = false;
    private int ticksSinceLastEnergy = 0;
    private long energyAcceptedThisTick = 0;
    private long energyBudgetGameTime = Long.MIN_VALUE;

    // ── Wireless network ownership ────────────────────────────────────────────

    @Nullable
    private UUID wirelessOwnerUUID;

    @Nullable
    public UUID getWirelessOwnerUUID() {
        return wirelessOwnerUUID;
    }

    public void setWirelessOwnerUUID(@Nullable UUID uuid) {
        this.wirelessOwnerUUID = uuid;
        m_6596_();
    }

    private final IEnergyContainer energyContainer = new IEnergyContainer() {

        @Override
        public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
            // Zero or negative inputs return before the per-tick total is touched.
            if (amperage <= 0 || voltage <= 0) return 0;
            // Reset first, so the first call in a new game tick starts from zero while later calls
            // in the same tick add to the running total.
            resetEnergyBudgetForCurrentTick();
            long requiredEUt = GTValues.V[GarroRenConfig.POWER_TIER.get()];
            // Voltage below the configured tier is refused. A higher voltage passes this check, and
            // so does one that a cable's loss left a little under requiredEUt: GTCEu counts it as
            // still of that tier.
            int tier = GarroRenConfig.POWER_TIER.get();
            if (tier > 0 && voltage <= GTValues.V[tier - 1]) return 0;

            // Ceiling in EU for the current game tick. energyAcceptedThisTick counts EU, not amps,
            // and this path and changeEnergy both draw from it.
            long maxPowerPerTick = requiredEUt * Math.min(1L, GarroRenConfig.POWER_AMPS.get());
            long remainingEnergy = maxPowerPerTick - energyAcceptedThisTick;
            if (remainingEnergy <= 0L) return 0;

            // Integer division accepts whole amps only: with 100 EU left this tick at voltage 32,
            // 3 amps (96 EU) are taken and the last 4 EU cannot take a partial amp.
            long maxAmperes = remainingEnergy / voltage;
            long accepted = Math.min(amperage, maxAmperes);
            if (accepted <= 0L) return 0;

            // Recorded in EU, so changeEnergy sees the same remaining amount.
            energyAcceptedThisTick += voltage * accepted;
            // Restarts the power timeout, which is checked in tick.
            ticksSinceLastEnergy = 0;
            // m_6596_ is called only on the off-to-on change, not on every accepted packet.
            if (!powered) {
                powered = true;
                m_6596_();
            }
            return accepted;
        }

        @Override
        public boolean inputsEnergy(Direction side) {
            return true;
        }

        @Override
        public boolean outputsEnergy(Direction side) {
            return false;
        }

        @Override
        public long changeEnergy(long energyToAdd) {
            if (energyToAdd <= 0) return 0;
            resetEnergyBudgetForCurrentTick();

            long requiredEUt = GTValues.V[GarroRenConfig.POWER_TIER.get()];
            long maxPowerPerTick = requiredEUt * Math.min(1L, GarroRenConfig.POWER_AMPS.get());
            long remainingEnergy = maxPowerPerTick - energyAcceptedThisTick;
            // Clamped so that an exhausted total gives 0 instead of a negative amount.
            long accepted = Math.min(energyToAdd, Math.max(0L, remainingEnergy));
            if (accepted <= 0L) return 0;

            energyAcceptedThisTick += accepted;
            ticksSinceLastEnergy = 0;
            if (!powered) {
                powered = true;
                m_6596_();
            }
            return accepted;
        }

        // Nothing is stored. Energy counts only toward the per-tick total and the power timeout.
        @Override
        public long getEnergyStored() { return 0; }

        @Override
        public long getEnergyCapacity() {
            return GTValues.V[GarroRenConfig.POWER_TIER.get()] * GarroRenConfig.POWER_AMPS.get();
        }

        @Override
        public long getEnergyCanBeInserted() {
            return GTValues.V[GarroRenConfig.POWER_TIER.get()] * GarroRenConfig.POWER_AMPS.get();
        }

        @Override
        public long getInputVoltage() {
            return GTValues.V[GarroRenConfig.POWER_TIER.get()];
        }

        @Override
        public long getInputAmperage() {
            return GarroRenConfig.POWER_AMPS.get();
        }

        @Override
        public long getOutputVoltage() { return 0; }

        @Override
        public long getOutputAmperage() { return 0; }
    };

    private void resetEnergyBudgetForCurrentTick() {
        // With no level yet, the total is keyed to time 0.
        long gameTime = f_58857_ == null ? 0L : f_58857_.m_46467_();
        // The total clears only when game time differs, so any number of calls within one game
        // tick share one total.
        if (energyBudgetGameTime != gameTime) {
            energyBudgetGameTime = gameTime;
            energyAcceptedThisTick = 0L;
        }
    }

    // ── Fluid state ───────────────────────────────────────────────────────────
    private final FluidTank fluidTank = new FluidTank(WATER_TANK_CAPACITY) {
        @Override
        public boolean isFluidValid(@NotNull FluidStack stack) {
            // Fills of any other fluid are rejected by the tank.
            return stack.getFluid().m_6212_(Fluids.f_76193_);
        }

        @Override
        protected void onContentsChanged() {
            m_6596_();
        }
    };

    // ── GTCEu cover holder (null when GTCEu cover system is absent) ───────────

    /** CoverHolder instance; lazily created when GTCEu is detected, null otherwise. */
    @Nullable
    private GarroRenCoverHolder coverHolder;

    /** Cached ICoverable capability, only non-empty when GTCEu is present. */
    private LazyOptional<ICoverable> coverableCap = LazyOptional.empty();

    /**
     * Returns the {@link GarroRenCoverHolder}, creating it on first access if GTCEu is present.
     * Returns null if GTCEu cover system is absent.
     *
     * @return the cover holder, or null when GTCEu is not present
     */
    @Nullable
    public GarroRenCoverHolder getCoverHolder() {
        // While the holder is null, every call repeats the class probes, and when they fail it
        // logs the debug line again.
        if (coverHolder == null) {
            try {
                // Cheap structural probe: both classes must be present for covers to work.
                Class.forName("com.gregtechceu.gtceu.api.cover.CoverBehavior");
                Class.forName("com.gregtechceu.gtceu.api.capability.ICoverable");
                coverHolder = new GarroRenCoverHolder(this);
                coverableCap = LazyOptional.of(() -> coverHolder);
            } catch (ClassNotFoundException e) {
                GarroRen.LOGGER.debug("[DOGE Miner] GTCEu cover system not available; cover holder disabled.");
                return null;
            }
        }
        return coverHolder;
    }

    // ── Capability holders ────────────────────────────────────────────────────
    private LazyOptional<IItemHandler>      itemCap     = LazyOptional.empty();
    private LazyOptional<IEnergyContainer>  energyCap   = LazyOptional.empty();
    private LazyOptional<IFluidHandler>     fluidCap    = LazyOptional.empty();

    // ── Tick counter ──────────────────────────────────────────────────────────
    private int tickProgress = 0;
    private boolean wasRunning = false; // tracks last running state to trigger m_6596_()

    // ── ContainerData for GUI sync ────────────────────────────────────────────
    /** 0 = tickProgress, 1 = powered (0/1). */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            return switch (index) {
                case 0 -> tickProgress;
                case 1 -> powered ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            // Only progress can be written. Index 1 mirrors powered and is read-only here.
            if (index == 0) tickProgress = value;
        }

        // Must equal the number of indices m_6413_ answers: 0 for progress, 1 for powered.
        @Override
        public int m_6499_() { return 2; }
    };

    public GarroRenBlockEntity(BlockPos pos, BlockState state) {
        super(DMBlockEntities.DOGE_MINER.get(), pos, state);
    }

    // ── Server tick ───────────────────────────────────────────────────────────

    public static void serverTick(Level level, BlockPos pos, BlockState state,
                                  GarroRenBlockEntity be) {
        // The cast needs a ServerLevel, so this ticker must only be registered on the server side.
        be.tick((ServerLevel) level);
    }

    private void tick(ServerLevel level) {
        // Keyed to game time, so the total is correct whether energy arrives before or after this
        // tick call in the same game tick.
        resetEnergyBudgetForCurrentTick();

        // 0. Tick GTCEu covers if present (no-op when cover system absent).
        if (coverHolder != null) {
            coverHolder.serverTick();
        }

        // 1. Power timeout: unpowered if no EU for 4 ticks.
        ticksSinceLastEnergy++;
        // Power drops on the fourth tick call after accepted energy last set the counter to 0. A
        // tick that runs after the energy in the same game tick counts as the first.
        if (ticksSinceLastEnergy >= POWERED_TIMEOUT_TICKS && powered) {
            powered = false;
            m_6596_();
        }

        // 2. Water gate: consume water every WATER_INTERVAL ticks; require water to run.
        boolean hasWater = checkAndConsumeWater();

        // 3. Output gate: slot must not be full before we can add.
        boolean outputFull = isOutputFull();

        // 4. Running condition.
        boolean running = powered && hasWater && !outputFull;

        // When not running, progress is kept rather than reset and resumes from where it stopped.
        if (running) {
            tickProgress++;
            // The interval is read every tick. If the config is lowered below the current
            // progress, the item is produced on the next running tick because of the >= test.
            if (tickProgress >= GarroRenConfig.INTERVAL_TICKS.get()) {
                generateItem(level);
                tickProgress = 0;
            }
        }

        // Mark dirty when the running state changes
        if (running != wasRunning) {
            wasRunning = running;
            m_6596_();
        }
    }

    // ── Water ─────────────────────────────────────────────────────────────────

    private int waterTickCounter = 0;

    /**
     * Every {@link #WATER_INTERVAL} ticks, drains the configured amount of water from the tank.
     * Until the drain succeeds, the counter is not reset and the check repeats each tick.
     *
     * @return true if no drain was due yet or the water was available and consumed
     */
    private boolean checkAndConsumeWater() {
        // Runs every tick whatever the power state, so water is drained on schedule even while the
        // machine is unpowered or the output is full.
        waterTickCounter++;
        // At 20 ticks per second, 600 calls are 30 s, so the first drain is due on the 600th call.
        if (waterTickCounter < WATER_INTERVAL) return true; // not yet time to drain

        int needed = GarroRenConfig.WATER_PER_30S.get();
        // Simulate first so that a tank holding less than needed loses nothing. Only a full amount
        // is drained.
        FluidStack drained = fluidTank.drain(new FluidStack(Fluids.f_76193_, needed), IFluidHandler.FluidAction.SIMULATE);
        if (drained.getAmount() >= needed) {
            fluidTank.drain(new FluidStack(Fluids.f_76193_, needed), IFluidHandler.FluidAction.EXECUTE);
            waterTickCounter = 0;
            return true;
        }
        // The counter is left at or above WATER_INTERVAL, so the drain is retried every tick and
        // running stays off until enough water is present.
        return false;
    }

    // ── Item generation ───────────────────────────────────────────────────────

    private void generateItem(ServerLevel level) {
        Item item = resolveGenerateItem();
        if (item == null) {
            GarroRen.LOGGER.warn("[DOGE Miner] generate_item '{}' is not a valid item -- skipping."
                , GarroRenConfig.GENERATE_ITEM.get());
            return;
        }

        ItemStack existing = itemHandler.getStackInSlot(0);
        int limit = GarroRenConfig.MAX_STACK.get();

        // The config limit is read again here, so the slot never grows past the value getSlotLimit
        // reports.
        if (existing.m_41619_()) {
            // Empty slot — create a new stack directly.
            itemHandler.setStackInSlot(0, new ItemStack(item, 1));
        } else if (existing.m_150930_(item) && existing.m_41613_() < limit) {
            // Same item, room to grow — increment. Cannot exceed max_stack.
            itemHandler.setStackInSlot(0, new ItemStack(item, existing.m_41613_() + 1));
        }
        // Different item or at cap — do nothing (isOutputFull gate prevents entry here mostly).

        m_6596_();
    }

    @Nullable
    private Item resolveGenerateItem() {
        try {
            // The ResourceLocation constructor throws on a malformed id. That case is caught and
            // treated as no item.
            ResourceLocation id = new ResourceLocation(GarroRenConfig.GENERATE_ITEM.get());
            return ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A slot holding a different item does not count as full. The machine keeps running and
     * generateItem adds nothing, but progress still resets each interval.
     */
    private boolean isOutputFull() {
        ItemStack stack = itemHandler.getStackInSlot(0);
        if (stack.m_41619_()) return false;
        Item target = resolveGenerateItem();
        // An id that cannot be resolved counts as not full, so the machine runs and generateItem
        // logs its warning once per interval.
        if (target == null) return false;
        // Full if the slot already holds the generate item at max_stack capacity.
        return stack.m_150930_(target) && stack.m_41613_() >= GarroRenConfig.MAX_STACK.get();
    }

    // ── GUI accessors ─────────────────────────────────────────────────────────

    /** Returns a copy of the output item stack. */
    public ItemStack getOutputItem() {
        return itemHandler.getStackInSlot(0).m_41777_();
    }

    /** Returns the item handler. */
    public ItemStackHandler getItemHandler() { return itemHandler; }

    /** Returns the fluid tank. */
    public FluidTank getFluidTank() { return fluidTank; }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onLoad() {
        super.onLoad();
        // Created only in onLoad. Before that, getCapability returns empty optionals for item,
        // fluid and energy.
        itemCap     = LazyOptional.of(() -> itemHandler);
        energyCap   = LazyOptional.of(() -> energyContainer);
        fluidCap    = LazyOptional.of(() -> fluidTank);
        // Initialise cover holder if GTCEu is present; no-op otherwise to avoid ClassNotFound.
        getCoverHolder();
        if (coverHolder != null) {
            coverableCap = LazyOptional.of(() -> coverHolder);
            coverHolder.onLoad();
        }
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        // Invalidated so that holders of these optionals stop reaching the handlers after removal.
        itemCap.invalidate();
        energyCap.invalidate();
        fluidCap.invalidate();
        coverableCap.invalidate();
        if (coverHolder != null) {
            coverHolder.onRemoved();
        }
    }

    // ── Capabilities ──────────────────────────────────────────────────────────

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // Item: the single output slot, shared by all sides.
        if (cap == ForgeCapabilities.ITEM_HANDLER) {
            return itemCap.cast();
        }
        // Fluid: water only, any face.
        if (cap == ForgeCapabilities.FLUID_HANDLER) {
            return fluidCap.cast();
        }
        // Energy: any face.
        if (cap == GTCapability.CAPABILITY_ENERGY_CONTAINER) {
            return energyCap.cast();
        }
        // Coverable: expose ICoverable so GTCEu covers can be attached.
        // Lazily initialise the cover holder on demand.
        if (cap == GTCapability.CAPABILITY_COVERABLE) {
            getCoverHolder(); // ensure coverableCap is populated
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Inventory", itemHandler.serializeNBT());
        tag.m_128365_("FluidTank", fluidTank.writeToNBT(new CompoundTag()));
        tag.m_128379_("Powered", powered);
        tag.m_128405_("TicksSinceLast", ticksSinceLastEnergy);
        tag.m_128405_("TickProgress", tickProgress);
        tag.m_128405_("WaterCounter", waterTickCounter);
        // Persist wireless owner UUID so it survives restarts.
        if (wirelessOwnerUUID != null) {
            tag.m_128362_("WirelessOwner", wirelessOwnerUUID);
        }
        // Persist cover data when GTCEu is present.
        if (coverHolder != null) {
            coverHolder.saveToTag(tag);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("Inventory"));
        fluidTank.readFromNBT(tag.m_128469_("FluidTank"));
        powered = tag.m_128471_("Powered");
        ticksSinceLastEnergy = tag.m_128451_("TicksSinceLast");
        tickProgress = tag.m_128451_("TickProgress");
        waterTickCounter = tag.m_128451_("WaterCounter");
        // Cleared to null when the key is absent, so a load replaces any owner set before it.
        wirelessOwnerUUID = tag.m_128403_("WirelessOwner")
                ? tag.m_128342_("WirelessOwner") : null;
        // Restore cover data when GTCEu is present.
        getCoverHolder();
        if (coverHolder != null) {
            coverHolder.loadFromTag(tag);
        }
    }

    /**
     * Sync state to client when chunk loads.
     * Mirrors {@link #m_183515_} to avoid duplicating every field.
     */
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag carries the full saved state, including inventory, tank and counters.
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void handleUpdateTag(CompoundTag tag) {
        // The client applies updates through the same path as a saved-game load.
        m_142466_(tag);
    }

    // ── MenuProvider ──────────────────────────────────────────────────────────

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.garroren.doge_miner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory playerInv, Player player) {
        // dataAccess is passed so the menu can sync progress and the powered flag.
        return new GarroRenMenu(windowId, playerInv, this, dataAccess);
    }
}
