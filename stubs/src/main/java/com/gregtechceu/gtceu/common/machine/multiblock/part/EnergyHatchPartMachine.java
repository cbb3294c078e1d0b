// Stand-in for GTCEu's EnergyHatchPartMachine: a multiblock's energy hatch: input hatches take energy at their front from cables,
// output (dynamo) hatches send it out of their front; its buffer holds 64 ticks' worth of its voltage and amperage.
package com.gregtechceu.gtceu.common.machine.multiblock.part;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.machine.multiblock.part.TieredIOPartMachine;
import com.gregtechceu.gtceu.api.machine.trait.NotifiableEnergyContainer;

public class EnergyHatchPartMachine extends TieredIOPartMachine {
    protected final int amperage;
    protected final NotifiableEnergyContainer energyContainer;

    public EnergyHatchPartMachine(BlockEntityCreationInfo info, int tier, IO io, int amperage) {
        super(info, tier, io);
        this.amperage = amperage;
        long v = GTValues.V[tier];
        long capacity = getHatchEnergyCapacity(tier, amperage);
        this.energyContainer = attachTrait(io == IO.OUT
                ? new NotifiableEnergyContainer(this, capacity, 0, 0, v, amperage)
                : new NotifiableEnergyContainer(this, capacity, v, amperage, 0, 0));
        energyContainer.setSideInputCondition(side -> side == getFrontFacing());
        energyContainer.setSideOutputCondition(side -> side == getFrontFacing());
    }

    public static long getHatchEnergyCapacity(int tier, int amperage) {
        return GTValues.V[tier] * 64L * amperage;
    }
}
