// Stand-in for GTCEu's PowerSubstationMachine: a multiblock energy bank; while formed and working it moves energy each tick from
// its input energy parts into the bank and from the bank out to its output energy parts, counting EU in and out per second.
// The bank is saved with the machine.
package com.gregtechceu.gtceu.common.machine.multiblock.electric;

import java.math.BigInteger;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.machine.ConditionalSubscriptionHandler;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;

public class PowerSubstationMachine extends WorkableElectricMultiblockMachine {
    /** The bank: GTCEu sums its batteries' capacities; no batteries are modelled here, so it holds up to Long.MAX_VALUE EU. */
    public static class PowerStationEnergyBank implements INBTSerializable<CompoundTag> {
        private BigInteger stored = BigInteger.ZERO;
        private final BigInteger capacity;

        public PowerStationEnergyBank(BigInteger capacity) {
            this.capacity = capacity;
        }

        public BigInteger getStored() {
            return stored;
        }

        public BigInteger getCapacity() {
            return capacity;
        }

        /** Adds up to amount EU; returns what went in. */
        public long fill(long amount) {
            long in = capacity.subtract(stored).min(BigInteger.valueOf(Math.max(0, amount))).longValue();
            stored = stored.add(BigInteger.valueOf(in));
            return in;
        }

        /** Takes up to amount EU; returns what came out. */
        public long drain(long amount) {
            long out = stored.min(BigInteger.valueOf(Math.max(0, amount))).longValue();
            stored = stored.subtract(BigInteger.valueOf(out));
            return out;
        }

        @Override
        public CompoundTag serializeNBT() {
            CompoundTag tag = new CompoundTag();
            tag.m_128382_("stored", stored.toByteArray());
            return tag;
        }

        @Override
        public void deserializeNBT(CompoundTag tag) {
            byte[] bytes = tag.m_128463_("stored");
            stored = bytes.length == 0 ? BigInteger.ZERO : new BigInteger(bytes);
        }
    }

    @Persisted
    private PowerStationEnergyBank energyBank = new PowerStationEnergyBank(BigInteger.valueOf(Long.MAX_VALUE));
    private final ConditionalSubscriptionHandler tickSubscription;
    private long netInLastSec, netOutLastSec;
    private long inThisSec, outThisSec;

    public PowerSubstationMachine(BlockEntityCreationInfo info) {
        super(info);
        this.tickSubscription = new ConditionalSubscriptionHandler(this, this::transferEnergyTick, () -> isFormed() && isWorkingEnabled());
    }

    @Override
    public void formStructure(String patternId) {
        super.formStructure(patternId);
        tickSubscription.updateSubscription();
    }

    @Override
    public void invalidateStructure(String patternId) {
        super.invalidateStructure(patternId);
        tickSubscription.updateSubscription();
    }

    @Override
    public void setWorkingEnabled(boolean isWorkingAllowed) {
        super.setWorkingEnabled(isWorkingAllowed);
        tickSubscription.updateSubscription();
    }

    /**
     * No passive drain here, whereas GTCEu's substation loses a small share of its stored energy
     * each tick.
     */
    private void transferEnergyTick() {
        for (MultiblockPartMachine part : getParts()) {
            IEnergyContainer c = part.getCapability(GTCapability.CAPABILITY_ENERGY_CONTAINER, null).resolve().orElse(null);
            if (c == null || part.getDefinition() == null) continue;
            if (part.getDefinition().abilities.contains(PartAbility.INPUT_ENERGY) || part.getDefinition().abilities.contains(PartAbility.SUBSTATION_INPUT_ENERGY)) {
                long in = energyBank.fill(c.getEnergyStored());
                c.removeEnergy(in);
                inThisSec += in;
            } else if (part.getDefinition().abilities.contains(PartAbility.OUTPUT_ENERGY) || part.getDefinition().abilities.contains(PartAbility.SUBSTATION_OUTPUT_ENERGY)) {
                long out = c.addEnergy(energyBank.drain(c.getEnergyCanBeInserted()));
                outThisSec += out;
            }
        }
        if (getOffsetTimer() % 20 == 0) {
            netInLastSec = inThisSec;
            netOutLastSec = outThisSec;
            inThisSec = outThisSec = 0;
        }
    }
}
