// Stand-in for GTCEu's NotifiableFluidTank: a machine's fluid tank (a fluid handler capability on every side), saved with
// the machine.
package com.gregtechceu.gtceu.api.machine.trait;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.transfer.fluid.CustomFluidTank;
import com.lowdragmc.lowdraglib.syncdata.annotation.Persisted;

import net.minecraft.core.Direction;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.capability.IFluidHandler;

public class NotifiableFluidTank extends MachineTrait {
    @Persisted
    public final CustomFluidTank storage;
    public final IO handlerIO;
    private final LazyOptional<IFluidHandler> capability;

    public NotifiableFluidTank(MetaMachine machine, int capacity, IO handlerIO) {
        super(machine);
        this.storage = new CustomFluidTank(capacity);
        this.handlerIO = handlerIO;
        this.capability = LazyOptional.of(() -> storage);
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, @Nullable Direction side) {
        // Here handlerIO is only stored, so filling and draining work on every side whatever it
        // says, unlike GTCEu's tank, which limits them by its IO.
        return ForgeCapabilities.FLUID_HANDLER.orEmpty(cap, capability);
    }
}
