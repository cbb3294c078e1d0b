// Stand-in for GTCEu's MachineTrait: a part of a machine's behaviour (energy store, recipe logic, ...) attached to it.
package com.gregtechceu.gtceu.api.machine.trait;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.sync_system.SyncDataHolder;
import com.gregtechceu.gtceu.api.sync_system.managed.ISyncManaged;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

public abstract class MachineTrait implements ISyncManaged {
    protected final MetaMachine machine;
    private final SyncDataHolder syncDataHolder = new SyncDataHolder(this);

    protected MachineTrait(MetaMachine machine) {
        this.machine = machine;
    }

    public MetaMachine getMachine() {
        return machine;
    }

    @Override
    public SyncDataHolder getSyncDataHolder() {
        return syncDataHolder;
    }

    @Override
    public ISyncManaged getParentSyncObject() {
        return machine;
    }

    @Override
    public void markAsChanged() {
        machine.markAsChanged();
    }

    public void onMachineLoad() {
    }

    public void onMachineUnLoad() {
    }

    /** The capability this trait answers for on the side, if any. */
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        return LazyOptional.empty();
    }
}
