// Stand-in for GTCEu's IEnergyContainer: an EU store that cables feed with acceptEnergyFromNetwork(side, voltage, amperage).
package com.gregtechceu.gtceu.api.capability;

import net.minecraft.core.Direction;

public interface IEnergyContainer {
    /** Takes up to amperage amps at voltage from a cable on the given side; returns the amps used. */
    long acceptEnergyFromNetwork(Direction side, long voltage, long amperage);

    boolean inputsEnergy(Direction side);

    boolean outputsEnergy(Direction side);

    /** Adds (or with a negative value removes) energy; returns the change actually made. */
    long changeEnergy(long differenceAmount);

    default long addEnergy(long energyToAdd) {
        return changeEnergy(energyToAdd);
    }

    default long removeEnergy(long energyToRemove) {
        return -changeEnergy(-energyToRemove);
    }

    default long getEnergyCanBeInserted() {
        return getEnergyCapacity() - getEnergyStored();
    }

    long getEnergyStored();

    long getEnergyCapacity();

    default long getOutputAmperage() {
        return 0L;
    }

    default long getOutputVoltage() {
        return 0L;
    }

    long getInputAmperage();

    long getInputVoltage();
}
