// Stand-in for GTCEu's NotifiableEnergyContainer: a machine's EU store: takes energy from cables on its input sides (within its
// voltage and amperage per tick) and, when it has output amperage, pushes energy each tick into the containers on its output sides.
package com.gregtechceu.gtceu.api.machine.trait;

import java.util.function.Predicate;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.capability.GTCapability;
import com.gregtechceu.gtceu.api.capability.GTCapabilityHelper;
import com.gregtechceu.gtceu.api.capability.IEnergyContainer;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.TickableSubscription;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public class NotifiableEnergyContainer extends MachineTrait implements IEnergyContainer {
    @Persisted
    private long energyStored;
    private long energyCapacity, inputVoltage, inputAmperage, outputVoltage, outputAmperage;
    private Predicate<Direction> sideInputCondition = d -> true;
    private Predicate<Direction> sideOutputCondition = d -> true;
    private long amperesUsedThisTick;
    private long lastTick = Long.MIN_VALUE;
    private TickableSubscription outputSubs;
    private final LazyOptional<IEnergyContainer> capability = LazyOptional.of(() -> this);

    public NotifiableEnergyContainer(MetaMachine machine, long maxCapacity, long maxInputVoltage, long maxInputAmperage,
                                     long maxOutputVoltage, long maxOutputAmperage) {
        super(machine);
        resetBasicInfo(maxCapacity, maxInputVoltage, maxInputAmperage, maxOutputVoltage, maxOutputAmperage);
    }

    public void resetBasicInfo(long maxCapacity, long maxInputVoltage, long maxInputAmperage, long maxOutputVoltage, long maxOutputAmperage) {
        this.energyCapacity = maxCapacity;
        this.inputVoltage = maxInputVoltage;
        this.inputAmperage = maxInputAmperage;
        this.outputVoltage = maxOutputVoltage;
        this.outputAmperage = maxOutputAmperage;
        this.energyStored = Math.min(energyStored, maxCapacity);
        updateOutputSubscription();
    }

    public void setSideInputCondition(Predicate<Direction> condition) {
        this.sideInputCondition = condition;
    }

    public void setSideOutputCondition(Predicate<Direction> condition) {
        this.sideOutputCondition = condition;
    }

    @Override
    public void onMachineLoad() {
        updateOutputSubscription();
    }

    private void updateOutputSubscription() {
        if (outputAmperage > 0 && outputVoltage > 0) outputSubs = machine.subscribeServerTick(outputSubs, this::pushEnergy);
        else if (outputSubs != null) {
            outputSubs.unsubscribe();
            outputSubs = null;
        }
    }

    /** Sends up to outputAmperage amps at outputVoltage into the neighbours on the output sides. */
    private void pushEnergy() {
        Level level = machine.m_58904_();
        if (level == null || level.m_5776_()) return;
        long amps = Math.min(outputAmperage, energyStored / outputVoltage);
        for (Direction side : Direction.values()) {
            if (amps <= 0) return;
            if (!outputsEnergy(side)) continue;
            IEnergyContainer other = GTCapabilityHelper.getEnergyContainer(level, machine.m_58899_().m_121945_(side), side.m_122424_());
            if (other == null || !other.inputsEnergy(side.m_122424_())) continue;
            long used = other.acceptEnergyFromNetwork(side.m_122424_(), outputVoltage, amps);
            if (used > 0) {
                amps -= used;
                removeEnergy(used * outputVoltage);
            }
        }
    }

    @Override
    public long acceptEnergyFromNetwork(Direction side, long voltage, long amperage) {
        Level level = machine.m_58904_();
        long now = level == null ? 0 : level.m_46467_();
        if (now != lastTick) {
            lastTick = now;
            amperesUsedThisTick = 0;
        }
        // A voltage above the input voltage is refused here with 0 amps and no other effect;
        // GTCEu's container instead makes a machine that can explode do so on overvoltage.
        if (voltage <= 0 || amperage <= 0 || voltage > inputVoltage) return 0;
        if (side != null && !inputsEnergy(side)) return 0;
        long room = (energyCapacity - energyStored) / voltage;
        long amps = Math.min(Math.min(amperage, inputAmperage - amperesUsedThisTick), room);
        if (amps <= 0) return 0;
        amperesUsedThisTick += amps;
        changeEnergy(amps * voltage);
        return amps;
    }

    @Override
    public boolean inputsEnergy(Direction side) {
        return inputVoltage > 0 && inputAmperage > 0 && sideInputCondition.test(side);
    }

    @Override
    public boolean outputsEnergy(Direction side) {
        return outputVoltage > 0 && outputAmperage > 0 && sideOutputCondition.test(side);
    }

    @Override
    public long changeEnergy(long differenceAmount) {
        long before = energyStored;
        energyStored = Math.max(0, Math.min(energyCapacity, energyStored + differenceAmount));
        if (energyStored != before) machine.markAsChanged();
        return energyStored - before;
    }

    @Override
    public long getEnergyStored() {
        return energyStored;
    }

    @Override
    public long getEnergyCapacity() {
        return energyCapacity;
    }

    @Override
    public long getInputAmperage() {
        return inputAmperage;
    }

    @Override
    public long getInputVoltage() {
        return inputVoltage;
    }

    @Override
    public long getOutputAmperage() {
        return outputAmperage;
    }

    @Override
    public long getOutputVoltage() {
        return outputVoltage;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        return GTCapability.CAPABILITY_ENERGY_CONTAINER.orEmpty(cap, capability);
    }
}
