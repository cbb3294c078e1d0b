// Stand-in for GTCEu's CustomFluidTank: one fluid tank of a machine that saves itself to NBT.
package com.gregtechceu.gtceu.api.transfer.fluid;

import net.minecraft.nbt.CompoundTag;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.fluids.capability.templates.FluidTank;

public class CustomFluidTank extends FluidTank implements INBTSerializable<CompoundTag> {
    public CustomFluidTank(int capacity) {
        super(capacity);
    }

    @Override
    public CompoundTag serializeNBT() {
        return writeToNBT(new CompoundTag());
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        readFromNBT(nbt);
    }
}
