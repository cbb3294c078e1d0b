// Stand-in for GTNA's NexusFluxMatrixMachine: the multiblock that stores a Nexus network's energy.
package com.raishxn.gtna.common.machine.multiblock.energy;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;

public class NexusFluxMatrixMachine extends MultiblockControllerMachine {
    public NexusFluxMatrixMachine(BlockEntityCreationInfo info) {
        super(info);
    }
}
