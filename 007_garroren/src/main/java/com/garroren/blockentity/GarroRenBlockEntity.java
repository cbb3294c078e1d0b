/*
 * Runs a machine that turns GregTech energy and water into a configured item. Each server tick,
 * tick() refreshes a per-tick energy budget, lets an existing cover act, and expires the powered
 * flag once energy stops. It also draws water on a 600-tick schedule. While powered, supplied with
 * water and not full, it advances tickProgress to INTERVAL_TICKS, then adds 1 to 15 of the item
 * named by GENERATE_ITEM to its single slot. The energy container only counts energy against the
 * budget and sets powered, storing none. The slot, tank, energy container and cover holder are
 * exposed as capabilities after onLoad, and the same tag format carries the state to disk and to
 * clients.
 */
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

public class GarroRenBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Counted in calls to checkAndConsumeWater, one per server tick, so water falls due every 600
     * ticks.
     */
    private static final int WATER_INTERVAL        = 600;    // 30 seconds
    private static final int WATER_TANK_CAPACITY   = 10_000;
    private static final int POWERED_TIMEOUT_TICKS = 4;      // ticks before powered drops when energy stops

    @Nullable
    private UUID wirelessOwnerUUID;

    @Nullable public UUID getWirelessOwnerUUID() { return wirelessOwnerUUID; }
    public void setWirelessOwnerUUID(@Nullable UUID uuid) {
        this.wirelessOwnerUUID = uuid;
        // Uses the same call made after every other persistent change in this class.
        this.m_6596_();
    }

    // ------------------------------------------------------------------ //
    //  Item storage -- output slot only, inserted automatically           //
    // ------------------------------------------------------------------ //

    private final ItemStackHandler itemHandler = new ItemStackHandler(1) {
        @Override
        public int getSlotLimit(int slot) {
            // Read from config on every call, so a changed MAX_STACK applies at once; generateItem
            // and isOutputFull read the same value.
            return GarroRenConfig.MAX_STACK.get();
        }

        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Inserts through the handler accept only the item GENERATE_ITEM currently resolves
            // to; an unresolvable id rejects every stack.
            Item target = resolveGenerateItem();
            return target != null && stack.m_150930_(target);
        }

        @Override
        protected void onContentsChanged(int slot) {
            m_6596_();
        }
    };

    // ------------------------------------------------------------------ //
    //  State
    //
    //  `powered` is set to true whenever energy arrives and managed by a
    //  tick-based timeout.
    // ------------------------------------------------------------------ //

    private boolean powered = false;
    /** Counts ticks since energy was last received; powered drops after POWERED_TIMEOUT_TICKS. */
    private int ticksSinceLastEnergy = 0;

    /**
     * EU counted so far in the current game tick. It is cleared by resetEnergyBudgetForCurrentTick
     * and never saved.
     */
    private long energyAcceptedThisTick = 0;
    /** Game time the current energy budget belongs to -- used to detect new ticks. */
    private long energyBudgetGameTime = Long.MIN_VALUE;

    /**
     * Called from tick and from both energy entry points, so whichever runs first in a new game
     * tick clears the budget. Without a level, every call maps to time 0, so the budget keeps
     * accumulating until a level is set.
     */
    private void resetEnergyBudgetForCurrentTick() {
        long gameTime = (f_58857_ == null) ? 0 : f_58857_.m_46467_();
        if (energyBudgetGameTime != gameTime) {
            energyBudgetGameTime = gameTime;
            energyAcceptedThisTick = 0;
        }
    }

    // ------------------------------------------------------------------ //
    //  Energy container -- accepted energy is consumed, nothing is stored
    // ------------------------------------------------------------------ //

    private final IEnergyContainer energyContainer = new IEnergyContainer() {

        @Override
        public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
            // Zero or negative values are refused before the budget is touched.
            if (amperage <= 0 || voltage <= 0) return 0;
            resetEnergyBudgetForCurrentTick();
            // Packets below the tier are refused outright. One that a cable's loss left a little
            // under the tier's voltage is still of that tier, as GTCEu counts it.
            int tier = GarroRenConfig.POWER_TIER.get();
            // Tier 0 has no lower tier, so it accepts any positive voltage.
            if (tier > 0 && voltage <= GTValues.V[tier - 1]) return 0;

            // Budget in EU per game tick, with amps floored at 1. Worked example: if V[tier] were
            // 128 and POWER_AMPS 2, the budget is 256. A 100 EU packet at amperage 3 gets min(3,
            // 256 / 100 = 2) = 2 amps and counts 200. A second 100 EU packet that tick has 56
            // left, and 56 / 100 = 0, so it is refused.
            long maxPowerPerTick = GTValues.V[GarroRenConfig.POWER_TIER.get()] *
                    Math.max(1, GarroRenConfig.POWER_AMPS.get());
            long remainingEnergy = maxPowerPerTick - energyAcceptedThisTick;
            if (remainingEnergy <= 0) return 0;

            // Integer division rounds down, so only whole amps that fit in the remainder are
            // taken; the return value is an amp count, not EU.
            long accepted = Math.min(amperage, remainingEnergy / voltage);
            if (accepted <= 0) return 0;

            // Counts voltage times amps taken. Nothing is kept afterward, which is why
            // getEnergyStored stays 0.
            energyAcceptedThisTick += voltage * accepted;
            // Energy arrived -- reset timeout and mark powered
            ticksSinceLastEnergy = 0;
            // Only the false-to-true change is marked; later arrivals just restart the timeout.
            if (!powered) { powered = true; m_6596_(); }
            return accepted;
        }

        @Override public boolean inputsEnergy(Direction side) { return true; }
        @Override public boolean outputsEnergy(Direction side) { return false; }

        @Override
        public long changeEnergy(long energyToAdd) {
            // Direct EU input differs from the packet path: there is no voltage floor, and a
            // partial amount up to the remaining budget is taken. Zero or negative requests are
            // refused.
            if (energyToAdd <= 0) return 0;
            resetEnergyBudgetForCurrentTick();
            long maxPowerPerTick = GTValues.V[GarroRenConfig.POWER_TIER.get()] *
                    Math.max(1, GarroRenConfig.POWER_AMPS.get());
            long remainingEnergy = maxPowerPerTick - energyAcceptedThisTick;
            // The Math.max clamp makes an exhausted budget yield 0 rather than a negative amount.
            long accepted = Math.min(energyToAdd, Math.max(0, remainingEnergy));
            if (accepted <= 0) return 0;
            energyAcceptedThisTick += accepted;
            ticksSinceLastEnergy = 0;
            if (!powered) { powered = true; m_6596_(); }
            return accepted;
        }

        @Override public long getEnergyStored() { return 0; }
        // Capacity and insertable amount both report one tick's budget using the raw POWER_AMPS
        // value.
        @Override public long getEnergyCapacity() { return GTValues.V[GarroRenConfig.POWER_TIER.get()] * GarroRenConfig.POWER_AMPS.get(); }

        @Override
        public long getEnergyCanBeInserted() {
            return GTValues.V[GarroRenConfig.POWER_TIER.get()] * GarroRenConfig.POWER_AMPS.get();
        }

        @Override public long getInputVoltage() { return GTValues.V[GarroRenConfig.POWER_TIER.get()]; }
        @Override public long getInputAmperage() { return GarroRenConfig.POWER_AMPS.get(); }
        @Override public long getOutputVoltage() { return 0; }
        @Override public long getOutputAmperage() { return 0; }
    };

    // ------------------------------------------------------------------ //
    //  Water tank (10B capacity)
    // ------------------------------------------------------------------ //

    private final FluidTank fluidTank = new FluidTank(WATER_TANK_CAPACITY) {
        @Override
        public boolean isFluidValid(@NotNull FluidStack stack) {
            // Only water passes, up to WATER_TANK_CAPACITY of 10,000.
            return stack.getFluid().m_6212_(Fluids.f_76193_);
        }
        @Override
        protected void onContentsChanged() { m_6596_(); }
    };

    // ------------------------------------------------------------------ //
    //  Cover -- only active when GTCEu's cover system is present
    // ------------------------------------------------------------------ //

    @Nullable
    private GarroRenCoverHolder coverHolder;
    /**
     * Stays empty until getCoverHolder succeeds.
     */
    private LazyOptional<ICoverable> coverableCap = LazyOptional.empty();

    @Nullable
    public GarroRenCoverHolder getCoverHolder() {
        // While the probes fail, coverHolder stays null, so every later call probes again and logs
        // again at debug level.
        if (coverHolder == null) {
            try {
                // Probe both classes before touching any GT cover APIs
                Class.forName("com.gregtechceu.gtceu.api.cover.CoverBehavior");
                Class.forName("com.gregtechceu.gtceu.api.capability.ICoverable");

                // GTCEu is present -- safe to construct the holder
                coverHolder = new GarroRenCoverHolder(this);
                coverableCap = LazyOptional.of(() -> coverHolder);
            } catch (ClassNotFoundException e) {
                GarroRen.LOGGER.debug("[DOGE Miner] GTCEu cover system not available; cover holder disabled.");
                return null;
            }
        }
        return coverHolder;
    }


    // ------------------------------------------------------------------ //
    //  Capability exposure
    // ------------------------------------------------------------------ //

    private LazyOptional<IItemHandler> itemCap = LazyOptional.empty();
    private LazyOptional<IEnergyContainer> energyCap = LazyOptional.empty();
    private LazyOptional<IFluidHandler> fluidCap = LazyOptional.empty();

    // ------------------------------------------------------------------ //
    //  Internal tick counters
    // ------------------------------------------------------------------ //

    private int tickProgress = 0;
    private int waterTickCounter = 0;
    /**
     * Not saved, so after a load the first running tick counts as a change and marks the entity.
     */
    private boolean wasRunning = false;

    /**
     * Index 0 is tickProgress, and index 1 is powered as 0 or 1; any other index reads 0.
     */
    public final ContainerData dataAccess =
            new ContainerData() {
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
            // Only progress can be written back; writes to index 1 or higher are ignored.
            if (index == 0) tickProgress = value;
        }
        // Matches the two indices served above.
        @Override
        public int m_6499_() { return 2; }
    };

    // ------------------------------------------------------------------ //
    //  Constructor
    // ------------------------------------------------------------------ //

    public GarroRenBlockEntity(BlockPos pos, BlockState state) {
        // Uses the DOGE_MINER type, which the block's ticker matches before casting to this class.
        super(DMBlockEntities.DOGE_MINER.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, GarroRenBlockEntity be) {
        // The cast relies on the block creating the ticker only for levels whose f_46443_ flag is
        // clear.
        be.tick((ServerLevel) level);
    }

    private void tick(ServerLevel level) {
        // Brings the budget to the current game time before cover behaviors run. Only a holder
        // that getCoverHolder has already created ticks, because this path never triggers its
        // creation.
        resetEnergyBudgetForCurrentTick();
        // Tick cover behaviors
        if (coverHolder != null) coverHolder.serverTick();

        // Energy timeout -- drop powered if no energy arrived for 4 ticks
        ticksSinceLastEnergy++;
        // Worked example: energy arrives, then four tick calls pass with none. The counter reaches
        // 4 on the fourth call and powered turns false.
        if (ticksSinceLastEnergy >= POWERED_TIMEOUT_TICKS && powered) {
            powered = false;
            m_6596_();
        }

        // Called every tick before running is decided, so the water schedule advances, and water
        // is drained even while unpowered or full.
        boolean hasWater = checkAndConsumeWater();
        boolean outputFull = isOutputFull();
        // All three conditions must hold. Otherwise tickProgress stays where it is rather than
        // resetting.
        boolean running = powered && hasWater && !outputFull;

        if (running) {
            tickProgress++;
            // Worked example: with INTERVAL_TICKS at 100, the item is made on the 100th running
            // tick and progress restarts at 0. A stall at 60 resumes from 60.
            if (tickProgress >= GarroRenConfig.INTERVAL_TICKS.get()) {
                generateItem(level);
                tickProgress = 0;
            }
        }

        // Mark changed whenever the running state changes
        if (running != wasRunning) {
            wasRunning = running;
            // Marks the entity on each start or stop, besides the marks made by energy, slot and
            // tank changes.
            m_6596_();
        }
    }

    ////// Water check

    private boolean checkAndConsumeWater() {
        waterTickCounter++;
        // For the first 599 calls after a reset, water counts as present without looking at the
        // tank.
        if (waterTickCounter < WATER_INTERVAL) return true;

        int needed = GarroRenConfig.WATER_PER_30S.get();
        // Simulates first, so a tank holding less than needed loses nothing.
        FluidStack simulated =
                fluidTank.drain(new FluidStack(Fluids.f_76193_, needed),
                        IFluidHandler.FluidAction.SIMULATE);

        if (simulated.getAmount() >= needed) {
            fluidTank.drain(new FluidStack(Fluids.f_76193_, needed),
                    IFluidHandler.FluidAction.EXECUTE);
            waterTickCounter = 0;
            return true;
        }
        // The counter is not reset on failure, so each later tick retries the drain and the
        // machine stays stopped until enough water arrives.
        return false;
    }

    /// Item generation

    private void generateItem(ServerLevel level) {
        // Validate the target item at generation time -- log and skip
        // if the config value does not name a valid item.
        Item item = resolveGenerateItem();
        if (item == null) {
            GarroRen.LOGGER.warn(
                    "[DOGE Miner] generate_item '{}' is not a valid item -- skipping.",
                    GarroRenConfig.GENERATE_ITEM.get());
            return;
        }

        ItemStack existing = itemHandler.getStackInSlot(0);
        int limit = GarroRenConfig.MAX_STACK.get();
        int payout = level.m_213780_().m_188503_(15) + 1;   // nextInt(15) + 1 -> 1..15

        // An empty slot receives min(payout, limit), so a MAX_STACK below 15 caps even the first
        // payout.
        if (existing.m_41619_()) {
            itemHandler.setStackInSlot(0, new ItemStack(item, Math.min(payout, limit)));
        } else if (existing.m_150930_(item) && existing.m_41613_() < limit) {
            // Worked example with MAX_STACK 64: a slot of 60 of the same item and a payout of 9
            // takes min(9, 4) = 4 and ends at 64. A slot holding another item is left untouched
            // and the payout is dropped.
            int accepted = Math.min(payout, limit - existing.m_41613_());
            if (accepted > 0) {
                itemHandler.setStackInSlot(0, new ItemStack(item, existing.m_41613_() + accepted));
            }
        }

        // Marked even when nothing was inserted.
        m_6596_();
    }

    /** Resolves generate_item to a live Item, or null if the ID is invalid. */
    @Nullable
    private Item resolveGenerateItem() {
        // Resolved from config on every call, so a changed GENERATE_ITEM applies at the next
        // check. A malformed id that makes the ResourceLocation constructor throw becomes null
        // through the catch.
        try {
            ResourceLocation id = new ResourceLocation(GarroRenConfig.GENERATE_ITEM.get());
            return ForgeRegistries.ITEMS.containsKey(id) ? ForgeRegistries.ITEMS.getValue(id) : null;
        } catch (Exception e) {
            return null;
        }
    }

    private boolean isOutputFull() {
        ItemStack stack = itemHandler.getStackInSlot(0);
        if (stack.m_41619_()) return false;
        Item target = resolveGenerateItem();
        if (target == null) return false; // invalid config -- treat as not-full
        // A different item in the slot never counts as full, so the machine keeps running with it
        // there.
        return stack.m_150930_(target)
                && stack.m_41613_() >= GarroRenConfig.MAX_STACK.get();
    }

    // ------------------------------------------------------------------ //
    //  Output access
    // ------------------------------------------------------------------ //

    public ItemStack getOutputItem() {
        return itemHandler.getStackInSlot(0).m_41777_();
    }

    public ItemStackHandler getItemHandler() { return itemHandler; }
    public FluidTank getFluidTank() { return fluidTank; }

    // ------------------------------------------------------------------ //
    //  Capability management
    // ------------------------------------------------------------------ //

    @Override
    public void onLoad() {
        super.onLoad();
        // Until onLoad runs, the item, fluid and energy capabilities are empty optionals.
        itemCap = LazyOptional.of(() -> itemHandler);
        energyCap = LazyOptional.of(() -> energyContainer);
        fluidCap = LazyOptional.of(() -> fluidTank);
        getCoverHolder(); // initialise lazily (no-op if GTCEu absent)
        // Only when both GTCEu classes were found; the holder's own onLoad follows its creation.
        if (coverHolder != null) {
            coverableCap = LazyOptional.of(() -> coverHolder);
            coverHolder.onLoad();
        }
    }

    @Override
    public void invalidateCaps() {
        // Each optional is invalidated so its listeners are notified, and then the cover holder is
        // told of the removal.
        super.invalidateCaps();
        itemCap.invalidate();
        energyCap.invalidate();
        fluidCap.invalidate();
        coverableCap.invalidate();
        if (coverHolder != null) coverHolder.onRemoved();
    }

    @Override
    @NotNull
    public <T> LazyOptional<T> getCapability(@NotNull Capability<T> cap, @Nullable Direction side) {
        // The side argument is not used for these four, so every face exposes the same slot, tank,
        // energy container and cover holder.
        if (cap == ForgeCapabilities.ITEM_HANDLER) return itemCap.cast();
        if (cap == ForgeCapabilities.FLUID_HANDLER) return fluidCap.cast();
        if (cap == GTCapability.CAPABILITY_ENERGY_CONTAINER) return energyCap.cast();
        if (cap == GTCapability.CAPABILITY_COVERABLE) {
            // Without GTCEu this stays the empty optional.
            getCoverHolder(); // ensure initialised
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    // ------------------------------------------------------------------ //
    //  NBT
    // ------------------------------------------------------------------ //

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        tag.m_128365_("Inventory", itemHandler.serializeNBT());
        tag.m_128365_("FluidTank", fluidTank.writeToNBT(new CompoundTag()));
        tag.m_128379_("Powered", powered);
        tag.m_128405_("TicksSinceLast", ticksSinceLastEnergy);
        tag.m_128405_("TickProgress", tickProgress);
        tag.m_128405_("WaterCounter", waterTickCounter);
        // Written only when set; loading restores null when the key is absent.
        if (wirelessOwnerUUID != null) tag.m_128362_("WirelessOwner", wirelessOwnerUUID);
        // The cover holder writes its entries into this same tag, next to the keys above.
        if (coverHolder != null) coverHolder.saveToTag(tag);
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
        wirelessOwnerUUID = tag.m_128403_("WirelessOwner") ? tag.m_128342_("WirelessOwner") : null;
        getCoverHolder(); // ensure initialised BEFORE deserializing cover NBT
        if (coverHolder != null) coverHolder.loadFromTag(tag);
    }


    @Override
    public CompoundTag m_5995_() {
        CompoundTag tag = super.m_5995_();
        // Fills the parent's tag with every field this class saves, so clients get the same data
        // as disk, inventory and tank included.
        m_183515_(tag);
        return tag;
    }

    @Override
    public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    public void handleUpdateTag(CompoundTag tag) {
        // Loads the whole tag through the method used for saved data, so every saved field is
        // overwritten, not only changed ones.
        m_142466_(tag);
    }

    // ------------------------------------------------------------------ //
    //  MenuProvider
    // ------------------------------------------------------------------ //

    @Override
    public Component m_5446_() {
        return Component.m_237115_("block.garroren.doge_miner");
    }

    @Nullable
    @Override
    public AbstractContainerMenu m_7208_(int windowId, Inventory playerInv, Player player) {
        // The menu receives dataAccess and reads progress and powered through its two indices.
        return new GarroRenMenu(windowId, playerInv, this, dataAccess);
    }
}
