/*
 * Turns power and oxygen into water and hands it out through pipes, menus and direct draining. The
 * static tick first pushes up to 100 mB per face into neighbouring fluid handlers and ticks any GT
 * covers. It then works out whether the block counts as powered and whether oxygen is present,
 * sets the block's lit state to match, and only then advances the generation counter toward the
 * next 7 mB fill. Powered status is kept alive by calls into the energy container, which reset a
 * counter that the tick increments. Capabilities are rebuilt in reviveCaps after invalidateCaps,
 * and NBT keeps the tank, flags, counter, owner and cover data.
 */
package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.eltavia.EltaViaMod;
import com.eltavia.block.DehumidifierBlock;
import com.eltavia.gui.DehumidifierMenu;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.registry.EltaViaBlockEntities;

import earth.terrarium.adastra.api.systems.OxygenApi;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.fluids.capability.templates.FluidTank;

public class DehumidifierBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * At 7 mB per 720 ticks, filling from empty takes 18,286 intervals, about 13.2 million ticks;
     * the final fill is cut short because FluidTank caps at capacity.
     */
    public static final int TANK_CAPACITY_MB = 128_000;
    /** Water generated per interval (7 mB per 720 ticks). */
    public static final int WATER_MB_PER_INTERVAL = 7;
    /** Ticks between water generation events (720 ticks = 36 seconds). */
    public static final int WATER_INTERVAL_TICKS = 720;
    /** Voltage accepted from GT cables (LV). */
    public static final long INPUT_VOLTAGE = 32L;
    public static final long INPUT_AMPS = 1L;
    /**
     * 32 × 1 = 32 EU per tick.
     */
    public static final long EU_PER_TICK = INPUT_VOLTAGE * INPUT_AMPS;

    /** Ticks without energy before the block is treated as powered off. */
    private static final int POWERED_TIMEOUT_TICKS = 4;

    // Runtime state
    private boolean powered = false;           // whether GT power is being received
    /**
     * Both energy callbacks reset this to 0 and the server tick increments it, so powered stays
     * true only while energy keeps arriving at least once every 4 ticks.
     */
    private int ticksSinceEnergy = 0;          // counts ticks since last acceptEnergy call
    /**
     * Counts only on ticks where the block is powered, has oxygen and the tank is not full; on
     * other ticks it keeps its value, so progress resumes rather than restarting. It is saved as
     * "GenTick".
     */
    private int genTickCounter = 0;            // ticks since last water generation
    @Nullable private UUID wirelessOwnerUUID = null; // EltaVia wireless controller owner

    // ---- Fluid tank ----
    private final FluidTank waterTank = new FluidTank(TANK_CAPACITY_MB) {
        // Water is the only fluid this tank accepts; FluidTank.fill returns 0 for anything else.
        @Override
        public boolean isFluidValid(FluidStack stack) {
            return stack.getFluid() == Fluids.WATER;
        }

        @Override
        protected void onContentsChanged() {
            // Marks the entity for saving, sends a block update so clients re-read the update tag,
            // and refreshes comparator output; the update calls run only on the server.
            setChanged();
            if (level != null && !level.isClientSide) {
                level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
                level.updateNeighbourForOutputSignal(worldPosition, getBlockState().getBlock());
            }
        }
    };

    // External-facing handler (extract-only, pipes/GT machines can drain but not fill)
    private final IFluidHandler automationHandler = new IFluidHandler() {
        // Presents the single internal tank to pipes and machines with insertion refused, so water
        // enters only through the tick's direct fills on waterTank.
        @Override public int getTanks() { return 1; }

        @Nonnull @Override
        public FluidStack getFluidInTank(int tank) { return waterTank.getFluid(); }

        @Override
        public int getTankCapacity(int tank) { return waterTank.getCapacity(); }

        @Override
        public boolean isFluidValid(int tank, @Nonnull FluidStack stack) { return false; }

        @Override
        public int fill(@Nonnull FluidStack resource, @Nonnull FluidAction action) { return 0; }

        @Nonnull @Override
        public FluidStack drain(@Nonnull FluidStack resource, @Nonnull FluidAction action) {
            // An empty request stands for "any fluid": for example, drain(FluidStack.EMPTY,
            // EXECUTE) on a 5,000 mB tank removes all 5,000 mB. A non-empty request goes to
            // FluidTank, which drains only a matching fluid.
            if (resource.isEmpty()) return waterTank.drain(Integer.MAX_VALUE, action);
            return waterTank.drain(resource, action);
        }

        @Nonnull @Override
        public FluidStack drain(int maxDrain, @Nonnull FluidAction action) {
            return waterTank.drain(maxDrain, action);
        }
    };

    /**
     * Not final because invalidateCaps invalidates it and reviveCaps must replace it with a fresh
     * LazyOptional.
     */
    private LazyOptional<IFluidHandler> fluidOpt = LazyOptional.of(() -> automationHandler);

    // ---- GTCEu energy container ----
    private LazyOptional<IEnergyContainer> energyCap = LazyOptional.of(this::buildEnergyContainer);

    /**
     * Builds a container that stores no energy and works only as a presence detector: each
     * accepted packet or positive change refreshes the powered flag. reviveCaps calls this again
     * for a new instance.
     */
    private IEnergyContainer buildEnergyContainer() {
        return new IEnergyContainer() {
            @Override public boolean inputsEnergy(Direction side) { return true; }
            @Override public boolean outputsEnergy(Direction side) { return false; }

            @Override
            public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
                // Accept energy from any GT cable face; mark as powered
                if (amperage <= 0 || voltage <= 0) return 0;
                ticksSinceEnergy = 0;
                if (!powered) {
                    powered = true;
                    setChanged();
                }
                // Accepts at most one amp and ignores the offered voltage beyond its being
                // positive. For example, a cable offering 4 A at 32 V gets 1 back as the amperage
                // consumed.
                return Math.min(amperage, INPUT_AMPS);
            }

            @Override
            public long changeEnergy(long energyToAdd) {
                // Non-positive changes are ignored. A positive one keeps the block powered and
                // reports the full amount as taken, even though nothing is stored.
                if (energyToAdd <= 0) return 0;
                ticksSinceEnergy = 0;
                if (!powered) { powered = true; setChanged(); }
                return energyToAdd;
            }

            // Stored energy always reads 0, while capacity and insertable space both report 32, so
            // the container always looks ready to take more.
            @Override public long getEnergyStored() { return 0; }
            @Override public long getEnergyCapacity() { return INPUT_VOLTAGE; }
            @Override public long getEnergyCanBeInserted() { return INPUT_VOLTAGE; }
            @Override public long getInputVoltage() { return INPUT_VOLTAGE; }
            @Override public long getInputAmperage() { return INPUT_AMPS; }
            @Override public long getOutputVoltage() { return 0; }
            @Override public long getOutputAmperage() { return 0; }
        };
    }

    // ---- GT Machines cover/tool support (lazy-loaded) ----

    private EltaViaCoverHolder coverHolder;
    /**
     * Stays empty until getCoverHolder creates the holder.
     */
    private LazyOptional<ICoverable> coverableCap = LazyOptional.empty();

    /** Returns the cover holder, creating it lazily when GT Machines/GTNA is present. */
    public EltaViaCoverHolder getCoverHolder() {
        // The holder is created only when one of the two cover mods is loaded; without them this
        // returns null, and callers must allow for that.
        if (coverHolder == null && (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)) {
            coverHolder = new EltaViaCoverHolder(this);
            coverableCap = LazyOptional.of(() -> coverHolder);
        }
        return coverHolder;
    }

    // ---- Constructor ----

    public DehumidifierBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.DEHUMIDIFIER.get(), pos, state);
    }

    // ---- Server tick ----

    public static void tick(Level level, BlockPos pos, BlockState state, DehumidifierBlockEntity be) {
        // All work, including generation and pushing, happens on the server only.
        if (level.isClientSide) return;

        // Push water to neighbors
        be.pushFluidToNeighbors();

        // GT Machines cover system — server tick for covers
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && be.coverHolder != null) {
            // Covers tick only once a holder exists, that is after a capability query, a load or a
            // getCoverHolder call has created it.
            be.coverHolder.serverTick();
        }

        // Power-off detection: energy must keep arriving, otherwise the block turns unpowered after the timeout
        if (EltaViaMod.GTCEU_LOADED) {
            // For example, with energy last seen on tick T, this reaches 4 four ticks later, and
            // powered is cleared and saved then.
            be.ticksSinceEnergy++;
            if (be.ticksSinceEnergy >= POWERED_TIMEOUT_TICKS && be.powered) {
                be.powered = false;
                be.setChanged();
            }
        }

        // When GT is absent we assume always-powered (EltaVia-only mode)
        boolean isPowered = !EltaViaMod.GTCEU_LOADED || be.powered;
        boolean hasOxygen = hasOxygenAtPos(level, pos);
        // The block counts as running, and is shown lit, only when it is both powered and
        // oxygenated.
        boolean wantLit = isPowered && hasOxygen;

        // Sync the visual POWERED state with whether the machine is running.
        if (state.getValue(DehumidifierBlock.POWERED) != wantLit) {
            // Writing only on a mismatch avoids a block-state update on every tick.
            level.setBlock(pos, state.setValue(DehumidifierBlock.POWERED, wantLit), Block.UPDATE_ALL);
        }

        // Returning here leaves genTickCounter untouched, so a power or oxygen gap pauses
        // generation without losing progress.
        if (!isPowered || !hasOxygen) return;

        // Generate water
        if (be.waterTank.getFluidAmount() >= TANK_CAPACITY_MB) return;

        // For example, a counter at 719 reaches 720 here, is reset to 0, and 7 mB is added. A tank
        // at 127,995 mB receives only 5 mB.
        be.genTickCounter++;
        if (be.genTickCounter >= WATER_INTERVAL_TICKS) {
            be.genTickCounter = 0;
            // The fill triggers the tank's onContentsChanged, which sends the client update and
            // comparator refresh.
            be.waterTank.fill(new FluidStack(Fluids.WATER, WATER_MB_PER_INTERVAL), IFluidHandler.FluidAction.EXECUTE);
            be.setChanged();
        }
    }

    /**
     * Returns true when the dehumidifier sees enough oxygen to operate.
     *
     * <p>When Ad Astra is present we ask its public {@link OxygenApi}.
     * Without Ad Astra, or if the query fails, we always return true.
     */
    private static boolean hasOxygenAtPos(Level level, BlockPos pos) {
        // Without Ad Astra, oxygen is treated as always present.
        if (!EltaViaMod.AD_ASTRA_LOADED) return true;
        try {
            return OxygenApi.API.hasOxygen(level, pos);
        } catch (Throwable t) {
            // Any Throwable from the query counts as oxygen present, so a failing lookup cannot
            // halt the machine.
            return true;
        }
    }

    // ---- Fluid extraction ----

    public FluidStack drainWater(int mb) {
        // Drains straight from the internal tank, returning the fluid actually removed; the result
        // is empty when the tank is empty. It takes the same path pipes use, but without the
        // empty-request rule.
        return waterTank.drain(mb, IFluidHandler.FluidAction.EXECUTE);
    }

    // ---- Internal fluid push ----

    private void pushFluidToNeighbors() {
        // Each neighbour is offered at most 100 mB per tick, so six faces can take up to 600 mB
        // per tick between them.
        if (level == null) return;
        if (waterTank.getFluidAmount() <= 0) return;
        for (Direction dir : Direction.values()) {
            // Stops early once earlier faces have emptied the tank.
            if (waterTank.getFluidAmount() <= 0) break;
            BlockEntity neighbor = level.getBlockEntity(worldPosition.relative(dir));
            if (neighbor == null || neighbor == this) continue;
            // The neighbour is asked from its own side, the face pointing back at this block.
            IFluidHandler handler = neighbor.getCapability(ForgeCapabilities.FLUID_HANDLER, dir.getOpposite()).orElse(null);
            if (handler == null) continue;
            // For example, with 250 mB stored, each face is offered min(100, remaining): 100, then
            // 100, then 50.
            FluidStack offer = new FluidStack(waterTank.getFluid(), Math.min(100, waterTank.getFluidAmount()));
            // A simulated fill comes first, so only what the neighbour says it can take is
            // drained. The refund below returns any shortfall if the real fill accepts less than
            // the simulation promised.
            int fillable = handler.fill(offer, IFluidHandler.FluidAction.SIMULATE);
            if (fillable > 0) {
                FluidStack drained = waterTank.drain(fillable, IFluidHandler.FluidAction.EXECUTE);
                if (!drained.isEmpty()) {
                    int filled = handler.fill(drained, IFluidHandler.FluidAction.EXECUTE);
                    if (filled < drained.getAmount()) {
                        FluidStack refund = new FluidStack(drained, drained.getAmount() - filled);
                        waterTank.fill(refund, IFluidHandler.FluidAction.EXECUTE);
                    }
                }
            }
        }
    }

    // ---- Accessors ----

    public int getWaterAmount() { return waterTank.getFluidAmount(); }
    public int getWaterCapacity() { return TANK_CAPACITY_MB; }
    /**
     * Matches the tick's rule: without GTCEu the block always reports powered.
     */
    public boolean isPowered() { return !EltaViaMod.GTCEU_LOADED || powered; }
    /** True when no Ad Astra is present, or when the host block has sufficient oxygen. */
    public boolean hasOxygen() { return level != null && hasOxygenAtPos(level, worldPosition); }
    /**
     * Normally ranges from 0 to 719, since the tick resets it on reaching 720.
     */
    public int getGenProgress() { return genTickCounter; }
    @Nullable public UUID getWirelessOwnerUUID() { return wirelessOwnerUUID; }

    /**
     * setChanged makes sure the new owner is saved. Clients learn of it through the update tag on
     * the next block update.
     */
    public void setWirelessOwnerUUID(UUID uuid) {
        this.wirelessOwnerUUID = uuid;
        setChanged();
    }

    // ---- Capability ----

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // The extract-only handler is exposed on every side, including the null side.
        if (cap == ForgeCapabilities.FLUID_HANDLER) {
            return fluidOpt.cast();
        }
        // The energy container exists only when GTCEu is loaded. Otherwise the block runs as
        // always powered.
        if (EltaViaMod.GTCEU_LOADED && cap == GTCapability.CAPABILITY_ENERGY_CONTAINER) {
            return energyCap.cast();
        }
        // GT Machines cover/tool system — expose ICoverable so cover tools can interact with the block.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && cap == GTCapability.CAPABILITY_COVERABLE) {
            // The first capability query creates the holder, so coverableCap is populated before
            // it is returned.
            getCoverHolder(); // ensure holder is created
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        // All three handles are invalidated so that neighbours holding them drop their references.
        super.invalidateCaps();
        fluidOpt.invalidate();
        energyCap.invalidate();
        coverableCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        // Invalidated LazyOptionals cannot be reused, so new ones are built here. The coverable
        // handle is rebuilt only if a holder already exists.
        fluidOpt = LazyOptional.of(() -> automationHandler);
        energyCap = LazyOptional.of(this::buildEnergyContainer);
        if (coverHolder != null) {
            coverableCap = LazyOptional.of(() -> coverHolder);
        }
    }

    @Override
    public void onLoad() {
        super.onLoad();
        // The holder can already exist at this point if load found cover data.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null) {
            coverHolder.onLoad();
        }
    }

    @Override
    public void setRemoved() {
        super.setRemoved();
        // Tells the cover holder, if any, that the block entity is gone, whichever mods are
        // loaded.
        if (coverHolder != null) coverHolder.onRemoved();
    }

    // ---- NBT ----

    @Override
    protected void saveAdditional(CompoundTag tag) {
        super.saveAdditional(tag);
        CompoundTag tank = new CompoundTag();
        waterTank.writeToNBT(tank);
        tag.put("WaterTank", tank);
        // Saving powered means a reload starts with the last known state; the 4-tick timeout
        // clears it if no energy follows.
        tag.putBoolean("Powered", powered);
        tag.putInt("GenTick", genTickCounter);
        if (wirelessOwnerUUID != null) {
            tag.putUUID("WirelessOwner", wirelessOwnerUUID);
        }
        // The holder writes its own keys into this same tag; load reads them back when
        // "EltaViaCovers" is present.
        if (coverHolder != null) coverHolder.saveToTag(tag);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        // Missing keys leave the tank unchanged. Missing "Powered" and "GenTick" read as false and
        // 0, and a missing owner keeps the current value.
        if (tag.contains("WaterTank")) waterTank.readFromNBT(tag.getCompound("WaterTank"));
        powered = tag.getBoolean("Powered");
        genTickCounter = tag.getInt("GenTick");
        if (tag.hasUUID("WirelessOwner")) {
            wirelessOwnerUUID = tag.getUUID("WirelessOwner");
        }
        if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
            // Finding "EltaViaCovers" creates the holder here, even before any capability query.
            if (tag.contains("EltaViaCovers")) getCoverHolder().loadFromTag(tag);
        }
    }

    // ---- Client sync ----

    @Override
    public CompoundTag getUpdateTag() {
        // Only the wireless owner and cover data are added to the tag sent to clients.
        CompoundTag tag = super.getUpdateTag();
        if (wirelessOwnerUUID != null) {
            tag.putUUID("WirelessOwner", wirelessOwnerUUID);
        }
        if (coverHolder != null) coverHolder.saveToTag(tag);
        return tag;
    }

    @Override
    public void handleUpdateTag(CompoundTag tag) {
        super.handleUpdateTag(tag);
        if (tag.hasUUID("WirelessOwner")) {
            wirelessOwnerUUID = tag.getUUID("WirelessOwner");
        }
        if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
            // The client builds its own cover holder from the synced keys, the same way load does
            // on the server.
            if (tag.contains("EltaViaCovers")) getCoverHolder().loadFromTag(tag);
        }
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet carries the update tag from getUpdateTag and is sent whenever the tank calls
        // sendBlockUpdated.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    // ---- MenuProvider ----

    @Override
    public Component getDisplayName() {
        // Title shown at the top of the dehumidifier menu.
        return Component.translatable("block.eltavia.dehumidifier");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int windowId, Inventory inv, Player player) {
        // The menu holds this block entity and reads tank, power and progress through the public
        // accessors.
        return new DehumidifierMenu(windowId, inv, this);
    }
}
