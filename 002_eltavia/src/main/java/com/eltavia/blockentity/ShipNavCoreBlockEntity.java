/*
 * Navigation core that buffers energy from a GregTech CEu energy network and, when a cover mod is
 * loaded, carries covers through EltaViaCoverHolder. Energy arrives through the IEnergyContainer
 * capability into energyStored, capped at 2048 EU. tick consumes up to 32 EU per tick and keeps
 * the powered flag in step with recent input. The cover holder is created lazily and receives
 * tick, load and removal calls only once it exists. The powered flag and stored energy are saved
 * and also sent to clients in the update tag.
 */
package com.eltavia.blockentity;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.ICoverable;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.eltavia.EltaViaMod;
import com.eltavia.integration.gtceu.EltaViaCoverHolder;
import com.eltavia.registry.EltaViaBlockEntities;

import java.util.UUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class ShipNavCoreBlockEntity extends BlockEntity {

    /**
     * Consumption per tick equals the input voltage times one amp, so one 32 V amp per tick
     * exactly balances it. A full 2048 EU buffer lasts 64 ticks without input.
     */
    public static final long EU_PER_TICK      = 32L;
    public static final long INPUT_VOLTAGE    = 32L;
    public static final long INPUT_AMPS       = 1L;
    public static final long ENERGY_CAPACITY  = 2048L;

    /**
     * powered is not recomputed from energyStored. It is set as soon as energy arrives and cleared
     * only after POWERED_TIMEOUT_TICKS consecutive ticks with an empty buffer.
     */
    private boolean powered            = false;
    private int     ticksSinceLastEnergy = 0;
    private long    energyStored       = 0L;

    private static final int POWERED_TIMEOUT_TICKS = 4;

    private static final String NBT_POWERED    = "Powered";
    private static final String NBT_OWNER_UUID = "OwnerUUID";

    public long getEnergyStoredAmount() { return energyStored; }
    public long getEnergyCapacityAmount() { return ENERGY_CAPACITY; }

    @Nullable private UUID ownerUUID = null;
    @Nullable public UUID getOwnerUUID() { return ownerUUID; }
    /**
     * Calls m_6596_ after the change. The owner is saved but never included in the update tag.
     */
    public void setOwnerUUID(@Nullable UUID uuid) { this.ownerUUID = uuid; m_6596_(); }

    // ── Capabilities ──────────────────────────────────────────────────────────
    private LazyOptional<IEnergyContainer>  energyCap  = LazyOptional.of(this::buildEnergyContainer);
    /**
     * Stays null until getCoverHolder runs with a cover mod loaded; tick, onLoad, m_7651_ and
     * saving all skip it while null.
     */
    private EltaViaCoverHolder            coverHolder;
    private LazyOptional<ICoverable>        coverableCap = LazyOptional.empty();

    /** Lazily init the cover holder (needs `this` to exist). */
    public EltaViaCoverHolder getCoverHolder() {
        // Returns null when neither GTMTHINGS_LOADED nor GTNA_LOADED is set, because then no
        // holder is created.
        if (coverHolder == null) {
            if (EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) {
                coverHolder  = new EltaViaCoverHolder(this);
                coverableCap = LazyOptional.of(() -> coverHolder);
            }
        }
        return coverHolder;
    }

    public ShipNavCoreBlockEntity(BlockPos pos, BlockState state) {
        super(EltaViaBlockEntities.SHIP_NAV_CORE.get(), pos, state);
    }

    public static void tick(Level level, BlockPos pos, BlockState state, ShipNavCoreBlockEntity be) {
        // On the f_46443_ side or without GTCEU_LOADED nothing runs, so powered never changes
        // there.
        if (level.f_46443_ || !EltaViaMod.GTCEU_LOADED) return;

        // Tick covers
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && be.coverHolder != null)
            be.coverHolder.serverTick();

        if (be.energyStored > 0L) {
            // Example: with 20 EU stored, 20 is drained and 0 remains, and the following ticks
            // count toward the timeout.
            long drained = Math.min(EU_PER_TICK, be.energyStored);
            be.energyStored       -= drained;
            be.ticksSinceLastEnergy = 0;
            if (!be.powered) { be.powered = true; be.m_6596_(); }
        } else {
            // With an empty buffer the flag clears on the fourth consecutive empty tick, when the
            // counter reaches 4.
            be.ticksSinceLastEnergy++;
            if (be.ticksSinceLastEnergy >= POWERED_TIMEOUT_TICKS && be.powered) {
                be.powered = false;
                be.m_6596_();
            }
        }
    }

    private IEnergyContainer buildEnergyContainer() {
        return new IEnergyContainer() {
            @Override public boolean inputsEnergy(Direction side) { return true; }
            @Override public boolean outputsEnergy(Direction side) { return false; }

            // Takes at most one amp per call at the offered voltage, capped by free room. It
            // returns that one amp even when room allowed only part of it: with 2000 stored and 64
            // V offered, 48 EU is stored and 1 is returned. Zero or negative voltage or amperage,
            // or a full buffer, returns 0 and changes nothing.
            @Override
            public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
                if (amperage <= 0L || voltage <= 0L) return 0L;
                long room = ENERGY_CAPACITY - energyStored;
                if (room <= 0L) return 0L;
                long ampsToTake  = Math.min(amperage, INPUT_AMPS);
                long euAccepted  = Math.min(voltage * ampsToTake, room);
                energyStored        += euAccepted;
                ticksSinceLastEnergy = 0;
                if (!powered) { powered = true; m_6596_(); }
                return ampsToTake;
            }

            @Override
            public long changeEnergy(long delta) {
                // Clamps the result to 0..2048 and returns the change actually applied. With 2000
                // stored, +100 stores 48 and returns 48, and -3000 empties it and returns -2000.
                // Only a positive change resets the timeout and sets powered.
                if (delta == 0L) return 0L;
                long oldStored = energyStored;
                energyStored = Math.max(0L, Math.min(ENERGY_CAPACITY, energyStored + delta));
                long actualDelta = energyStored - oldStored;
                if (actualDelta > 0L) {
                    ticksSinceLastEnergy = 0;
                    if (!powered) { powered = true; m_6596_(); }
                }
                return actualDelta;
            }

            @Override public long getEnergyStored()         { return energyStored; }
            @Override public long getEnergyCapacity()       { return ENERGY_CAPACITY; }
            @Override public long getEnergyCanBeInserted()  { return Math.max(0L, ENERGY_CAPACITY - energyStored); }
            @Override public long getInputVoltage()         { return INPUT_VOLTAGE; }
            @Override public long getInputAmperage()        { return INPUT_AMPS; }
            @Override public long getOutputVoltage()        { return 0L; }
            @Override public long getOutputAmperage()       { return 0L; }
        };
    }

    @Nonnull @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        // Energy is offered on every side but only with GTCEU_LOADED. The cover capability needs a
        // cover mod, and its holder is built on first request.
        if (EltaViaMod.GTCEU_LOADED && cap == GTCapability.CAPABILITY_ENERGY_CONTAINER)
            return energyCap.cast();
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && cap == GTCapability.CAPABILITY_COVERABLE) {
            getCoverHolder(); // ensure initialized
            return coverableCap.cast();
        }
        return super.getCapability(cap, side);
    }

    @Override
    public void invalidateCaps() {
        super.invalidateCaps();
        energyCap.invalidate();
        coverableCap.invalidate();
    }

    @Override
    public void reviveCaps() {
        super.reviveCaps();
        energyCap = LazyOptional.of(this::buildEnergyContainer);
        // The coverable capability is rebuilt only if a holder already exists; otherwise
        // getCoverHolder builds it when it is first asked for.
        if (coverHolder != null) {
            coverableCap = LazyOptional.of(() -> coverHolder);
        }
    }

    public boolean isPowered() {
        // Reports powered when GTCEU is absent, since tick never updates the flag then.
        if (!EltaViaMod.GTCEU_LOADED) return true;
        return powered;
    }

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    @Override
    public void onLoad() {
        super.onLoad();
        // Only an existing holder is notified; onLoad never creates one.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null)
            coverHolder.onLoad();
    }

    @Override
    public void m_7651_() {
        super.m_7651_();
        // The holder is notified on removal whichever mods are loaded, as long as it exists.
        if (coverHolder != null) coverHolder.onRemoved();
    }

    // ── NBT ───────────────────────────────────────────────────────────────────

    @Override
    protected void m_183515_(CompoundTag tag) {
        super.m_183515_(tag);
        // The owner is written only when set, and cover data only when a holder exists.
        tag.m_128379_(NBT_POWERED, powered);
        tag.m_128356_("EnergyStored", energyStored);
        if (ownerUUID != null) tag.m_128362_(NBT_OWNER_UUID, ownerUUID);
        if (coverHolder != null) coverHolder.saveToTag(tag);
    }

    @Override
    public void m_142466_(CompoundTag tag) {
        super.m_142466_(tag);
        powered = tag.m_128471_(NBT_POWERED);
        // Stored energy is clamped into 0..2048, so a tag with 5000 loads as 2048. A missing key
        // leaves the current value.
        if (tag.m_128441_("EnergyStored"))
            energyStored = Math.max(0L, Math.min(ENERGY_CAPACITY,
                    tag.m_128454_("EnergyStored")));
        // ownerUUID changes only when m_128403_ passes for the owner key; otherwise it keeps its
        // previous value, and update tags never contain that key.
        if (tag.m_128403_(NBT_OWNER_UUID)) ownerUUID = tag.m_128342_(NBT_OWNER_UUID);
        // Creates the holder on demand, only when a cover mod is loaded and "EltaViaCovers" is
        // present.
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED)
                && tag.m_128441_("EltaViaCovers"))
            getCoverHolder().loadFromTag(tag);
    }

    @Override
    public CompoundTag m_5995_() {
        // Carries powered and stored energy for clients, plus cover data when a holder exists, but
        // not the owner UUID.
        CompoundTag tag = super.m_5995_();
        tag.m_128379_(NBT_POWERED, powered);
        tag.m_128356_("EnergyStored", energyStored);
        if ((EltaViaMod.GTMTHINGS_LOADED || EltaViaMod.GTNA_LOADED) && coverHolder != null)
            coverHolder.saveToTag(tag);
        return tag;
    }

    @Nullable @Override public Packet<ClientGamePacketListener> m_58483_() {
        return ClientboundBlockEntityDataPacket.m_195640_(this);
    }

    /**
     * Update tags are read with the same m_142466_ used for saved data, so its handling of missing
     * keys applies here too.
     */
    @Override public void handleUpdateTag(CompoundTag tag) { this.m_142466_(tag); }
}
