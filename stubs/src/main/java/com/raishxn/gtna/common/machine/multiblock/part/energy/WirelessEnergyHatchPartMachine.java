// Stand-in for GTNA's WirelessEnergyHatchPartMachine: GTNA's wireless energy hatch (a multiblock part).
package com.raishxn.gtna.common.machine.multiblock.part.energy;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;

public class WirelessEnergyHatchPartMachine extends MultiblockPartMachine {
    public WirelessEnergyHatchPartMachine(BlockEntityCreationInfo info) {
        super(info);
    }
}
