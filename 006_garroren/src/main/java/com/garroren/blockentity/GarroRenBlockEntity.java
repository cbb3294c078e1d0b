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
 * Core logic for the DOGE Miner.
 * Ticks the item generator, manages a single-slot inventory output, holds a 10 B water tank,
 * accepts GregTech energy at the configured tier, and provides inventory & data handlers for its menu.
 */
public class GarroRenBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * 600 ticks is 30 s at 20 ticks per second, which matches the per-30-s amount in
     * WATER_PER_30S.
     */
    private static final int WATER_INTERVAL     = 600;   // water-check every 30 s
    private static final int WATER_TANK_CAPACITY = 10_000; // 10 B
    /**
     * Once ticksSinceLastEnergy reaches this value with no energy arriving in between, powered is
     * cleared.
     */
    private static final int POWERED_TIMEOUT_TICKS = 4;

    public static void serverTick(Level level, BlockPos pos, BlockState state, GarroRenBlockEntity be) {
        be.tick((ServerLevel) level);
    }

    // ── Item output (capped at maxStack via getSlotLimit override) ────────────
    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        // MAX_STACK is re-read on every call, so a config change applies at once. A stack already
        // above a lowered limit is not trimmed; it only stops growing.
        @Override
        public int getSlotLimit(int slot) {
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

    /** UUID of the wireless owner. */
    @Nullable private UUID wirelessOwnerUUID;

    @Nullable public UUID getWirelessOwnerUUID() {
        return wirelessOwnerUUID;
    }

    public void setWirelessOwnerUUID(@Nullable UUID uuid) {
        this.wirelessOwnerUUID = uuid;
        m_6596_();
    }

    // ── Power state ───────────────────────────────────────────────────────────
    private boolean powered       = false;
    /**
     * Reset to 0 by any accepted energy and incremented once at the top of every tick.
     */
    private int ticksSinceLastEnergy = 0;
    /** Amps accepted during the current tick – reset at the top of every tick. */
    private long ampsAcceptedThisTick = 0;

    /**
     * Energy is never stored. getEnergyStored is always 0, and accepted energy only serves to set
     * powered. Capacity and insertable space both report the tier voltage times POWER_AMPS,
     * whatever has arrived.
     */
    private final IEnergyContainer energyContainer = new IEnergyContainer() {

        @Override
        public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
            // Any voltage above the GTValues.V entry of the tier below POWER_TIER is accepted. Amps
            // are capped per tick at POWER_AMPS across all sides and callers. Example: with
            // POWER_AMPS 2, a first offer of 3 A gets 2 and a second offer in the same tick gets 0.
            if (amperage <= 0 || voltage <= 0) return 0;
            // Reject if the supplied voltage is below the minimum tier. A cable's loss leaves a
            // packet a little under its tier's voltage but still of that tier, as GTCEu counts it.
            int tier = GarroRenConfig.POWER_TIER.get();
            if (tier > 0 && voltage <= GTValues.V[tier - 1]) return 0;

            long maxAmps = GarroRenConfig.POWER_AMPS.get();
            long remaining = maxAmps - ampsAcceptedThisTick;
            if (remaining <= 0) return 0;

            long accepted = Math.min(amperage, remaining);
            ampsAcceptedThisTick += accepted;
            ticksSinceLastEnergy = 0;
            if (!powered) {
                powered = true;
                m_6596_();
            }
            return accepted;
        }

        @Override public boolean inputsEnergy(Direction side)  { return true;  }
        @Override public boolean outputsEnergy(Direction side) { return false; }
        @Override
        public long changeEnergy(long energyToAdd) {
            // Any positive amount is reported as fully taken and counts as power. Zero or negative
            // changes nothing.
            if (energyToAdd <= 0) return 0;
            ticksSinceLastEnergy = 0;
            if (!powered) {
                powered = true;
                m_6596_();
            }
            return energyToAdd;
        }

        @Override public long getEnergyStored() { return 0; }
        @Override public long getEnergyCapacity() {
            return GTValues.V[GarroRenConfig.POWER_TIER.get()] * GarroRenConfig.POWER_AMPS.get();
        }
        @Override public long getEnergyCanBeInserted() {
            return GTValues.V[GarroRenConfig.POWER_TIER.get()] * GarroRenConfig.POWER_AMPS.get();
        }
        @Override public long getInputVoltage()  { return GTValues.V[GarroRenConfig.POWER_TIER.get()]; }
        @Override public long getInputAmperage() { return GarroRenConfig.POWER_AMPS.get();  }
        @Override public long getOutputVoltage() { return 0; }
        @Override public long getOutputAmperage() { return 0; }
    };

    // ── Water tank ────────────────────────────────────────────────────────────
    private final FluidTank fluidTank = new FluidTank(WATER_TANK_CAPACITY) {
        @Override
        public boolean isFluidValid(@NotNull FluidStack stack) {
            return stack.getFluid().m_6212_(Fluids.f_76193_);
        }

        @Override
        protected void onContentsChanged() {
            m_6596_();
        }
    };

    // ── Cover methods ──────────────────────────────────────────────────────────
    @Nullable private GarroRenCoverHolder coverHolder;
    private LazyOptional<ICoverable> coverableCap = LazyOptional.empty();

    /** Returns the cover holder, or null if GTCEu's cover system is not available. */
    @Nullable public GarroRenCoverHolder getCoverHolder() {
        // The holder is created at most once and keeps a reference to this block entity. When
        // either GTCEu class is missing, nothing is cached, so every call retries, logs at debug
        // level and returns null.
        if (coverHolder == null) {
            // Only create if GTCEu's cover API is available
            try {
                // Use the CoverBehavior class to check availability
                Class.forName("com.gregtechceu.gtceu.api.cover.CoverBehavior");
                Class.forName("com.gregtechceu.gtceu.api.capability.ICoverable");
                coverHolder = new GarroRenCoverHolder(this);
                coverableCap = LazyOptional.of(() -> coverHolder);
            } catch (ClassNotFoundException e) {
                // GTCEu cover system not available - covers disabled
                GarroRen.LOGGER.debug("[DOGE Miner] GTCEu cover system not available; cover holder disabled.");
                return null;
            }
        }
        return coverHolder;
    }

    // ── Capabilities ──────────────────────────────────────────────────────────
    private LazyOptional<IItemHandler>      itemCap  = LazyOptional.empty();
    private LazyOptional<IEnergyContainer>  energyCap = LazyOptional.empty();
    private LazyOptional<IFluidHandler>     fluidCap  = LazyOptional.empty();

    // ── Progress ──────────────────────────────────────────────────────────────
    private int tickProgress = 0;     // advances 0..INTERVAL_TICKS
    private boolean wasRunning = false;

    // ── ContainerData  ────────────────────────────────────────────────────────
    /**
     * The ContainerData linked to this block entity.  Server-only mutable fields
     * are forwarded to the client-side GarroRenMenu for UI display.
     */
    public final ContainerData dataAccess = new ContainerData() {
        @Override
        public int m_6413_(int index) {
            // Two slots: 0 is tickProgress, and 1 is 1 while powered, else 0. Other indexes read
            // 0. Only slot 0 can be written.
            return switch (index) {
                case 0 -> tickProgress;
                case 1 -> powered ? 1 : 0;
                default -> 0;
            };
        }

        @Override
        public void m_8050_(int index, int value) {
            if (index == 0) tickProgress = value;
        }

        @Override
        public int m_6499_() { return 2; }
    };

    // ── Constructor ───────────────────────────────────────────────────────────
    public GarroRenBlockEntity(BlockPos pos, BlockState state) {
        super(DMBlockEntities.DOGE_MINER.get(), pos, state);
    }

    // ── Ticking ───────────────────────────────────────────────────────────────
    private void tick(ServerLevel level) {
        // Reset per-tick amps budget at the very start
        ampsAcceptedThisTick = 0;

        // Service the cover holder every tick
        if (coverHolder != null) {
            // Only a holder already created by onLoad, loading or getCapability is serviced; tick
            // never creates one.
            coverHolder.serverTick();
        }

        // Power tracking
        ticksSinceLastEnergy++;
        // Example: after four tick calls with no energy accepted in between, the counter reads 4
        // and powered is cleared.
        if (ticksSinceLastEnergy >= POWERED_TIMEOUT_TICKS && powered) {
            powered = false;
            m_6596_();
        }

        // Water is checked every tick, whether or not the machine is powered or full, so it drains
        // on schedule even while idle.
        boolean hasWater = checkAndConsumeWater();
        boolean outputFull = isOutputFull();

        // tickProgress is kept, not reset, while not running, so an interrupted cycle resumes
        // where it stopped.
        boolean running = powered && hasWater && !outputFull;

        if (running) {
            tickProgress++;
            // Example: with INTERVAL_TICKS 100, one item comes every 100 running ticks. The
            // counter resets even when generateItem adds nothing.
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

    /** Ticks since water was last consumed. */
    private int waterTickCounter = 0;

    /**
     * Drains the configured amount of water every WATER_INTERVAL ticks; returns false
     * once that is due and not enough water is available.
     */
    private boolean checkAndConsumeWater() {
        // Example: with WATER_PER_30S 1000, a full 10 000 tank lasts 10 drains, which is 6000
        // ticks. After a failed drain the counter stays at or above 600, so every later tick
        // retries. A setting above 10 000 can never be met. Simulating first keeps a short tank
        // from being partly drained.
        waterTickCounter++;
        if (waterTickCounter < WATER_INTERVAL) return true;

        int needed = GarroRenConfig.WATER_PER_30S.get();
        FluidStack simulated = fluidTank.drain(
                new FluidStack(Fluids.f_76193_, needed), IFluidHandler.FluidAction.SIMULATE);
        if (simulated.getAmount() >= needed) {
            fluidTank.drain(new FluidStack(Fluids.f_76193_, needed),
                    IFluidHandler.FluidAction.EXECUTE);
            waterTickCounter = 0;
            return true;
        }
        return false;
    }

    /** Places the generated item stack in the output slot. */
    private void generateItem(ServerLevel level) {
        Item item = resolveGenerateItem();
        if (item == null) {
            // This warning repeats at every completed cycle while the id stays invalid.
            GarroRen.LOGGER.warn("[DOGE Miner] generate_item '{}' is not a valid item -- skipping.",
                    GarroRenConfig.GENERATE_ITEM.get());
            return;
        }

        ItemStack existing = itemHandler.getStackInSlot(0);
        int limit = GarroRenConfig.MAX_STACK.get();

        // The item only merges into a stack of the same item. A stack of another item is left as
        // is, and nothing is added.
        if (existing.m_41619_()) {
            itemHandler.setStackInSlot(0, new ItemStack(item, 1));
        } else if (existing.m_150930_(item) && existing.m_41613_() < limit) {
            itemHandler.setStackInSlot(0, new ItemStack(item, existing.m_41613_() + 1));
        }
        m_6596_();
    }

    @Nullable
    private Item resolveGenerateItem() {
        // Any exception while building or looking up the configured id, such as a malformed
        // ResourceLocation, yields null.
        try {
            ResourceLocation id = new ResourceLocation(GarroRenConfig.GENERATE_ITEM.get());
            return ForgeRegistries.ITEMS.containsKey(id) ? (Item) ForgeRegistries.ITEMS.getValue(id) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isOutputFull() {
        ItemStack stack = itemHandler.getStackInSlot(0);
        if (stack.m_41619_()) return false;
        Item target = resolveGenerateItem();
        if (target == null) return false;
        // The >= means a stack above a lowered MAX_STACK also counts as full. A stack of another
        // item never counts as full.
        return stack.m_150930_(target) && stack.m_41613_() >= GarroRenConfig.MAX_STACK.get();
    }

    // ── Public accessors ──────────────────────────────────────────────────────
    /** Returns a copy of the generated item stack in the single output slot. */
    public ItemStack getOutputItem() {
        return itemHandler.getStackInSlot(0).m_41777_();
    }
    public ItemStackHandler getItemHandler()  { return itemHandler;  }
    public FluidTank getFluidTank()           { return fluidTank;    }

    // ── Capability lifecycle ──────────────────────────────────────────────────
    @Override
    public void onLoad() {
        // Capabilities are created here, not in the constructor. Until then getCapability returns
        // empty optionals for items, fluid and energy.
        super.onLoad();
        itemCap   = LazyOptional.of(() -> itemHandler);
        energyCap = LazyOptional.of(() -> energyContainer);
        fluidCap  = LazyOptional.of(() -> fluidTank);
        // Initialize cover holder (if GTCEu is available) on load
        getCoverHolder();
        if (coverHolder != null) {
            coverableCap = LazyOptional.of(() -> coverHolder);
            coverHolder.onLoad();
        }
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        itemCap.invalidate();
        energyCap.invalidate();
        fluidCap.invalidate();
        coverableCap.invalidate();
        if (coverHolder != null) {
            coverHolder.onRemoved();
        }
    }

    @Override
    public @NotNull <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The side is ignored: every face exposes the same item, fluid and energy handlers.
        if (cap == ForgeCapabilities.ITEM_HANDLER)         return itemCap.cast();
        if (cap == ForgeCapabilities.FLUID_HANDLER)        return fluidCap.cast();
        if (cap == GTCapability.CAPABILITY_ENERGY_CONTAINER) return energyCap.cast();
        // Asking for the coverable capability creates the cover holder if needed, so it can be
        // obtained even before onLoad.
        if (cap == GTCapability.CAPABILITY_COVERABLE) {
            // Ensure cover holder and capability are initialized
            getCoverHolder();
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
        // ampsAcceptedThisTick and wasRunning are not written. Both are rebuilt by the next tick.
        tag.m_128379_("Powered", powered);
        tag.m_128405_("TicksSinceLast", ticksSinceLastEnergy);
        tag.m_128405_("TickProgress", tickProgress);
        tag.m_128405_("WaterCounter", waterTickCounter);
        if (wirelessOwnerUUID != null) {
            tag.m_128362_("WirelessOwner", wirelessOwnerUUID);
        }
        if (coverHolder != null) {
            coverHolder.saveToTag(tag);
        }
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        itemHandler.deserializeNBT(tag.m_128469_("Inventory"));
        fluidTank.readFromNBT(tag.m_128469_("FluidTank"));
        powered             = tag.m_128471_("Powered");
        ticksSinceLastEnergy = tag.m_128451_("TicksSinceLast");
        tickProgress        = tag.m_128451_("TickProgress");
        waterTickCounter    = tag.m_128451_("WaterCounter");
        // A tag without WirelessOwner clears any owner set earlier.
        wirelessOwnerUUID   = tag.m_128403_("WirelessOwner") ? tag.m_128342_("WirelessOwner") : null;
        // Ensure cover holder is initialized (if GTCEu is available) before loading from tag
        getCoverHolder();
        // The holder is created just before this; otherwise coverHolder would still be null and
        // the saved cover data in tag would be skipped.
        if (coverHolder != null) {
            coverHolder.loadFromTag(tag);
        }
    }

    // ── Network sync (client ↔ server) ────────────────────────────────────────
    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // The update tag carries every key written by m_183515_, inventory and tank included.
        // handleUpdateTag reads it back through the same m_142466_.
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) { m_142466_(tag); }

    // ── MenuProvider ──────────────────────────────────────────────────────────
    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.garroren.doge_miner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory playerInv, Player player) {
        return new GarroRenMenu(windowId, playerInv, this, dataAccess);
    }
}
