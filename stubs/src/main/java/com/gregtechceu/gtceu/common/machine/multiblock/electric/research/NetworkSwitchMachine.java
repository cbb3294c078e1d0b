// Stand-in for GTCEu's NetworkSwitchMachine: the multiblock that joins computation networks (its structure hooks are what is used here).
package com.gregtechceu.gtceu.common.machine.multiblock.electric.research;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;

public class NetworkSwitchMachine extends WorkableElectricMultiblockMachine {
    public NetworkSwitchMachine(BlockEntityCreationInfo info) {
        super(info);
    }

    @Override
    public void formStructure(String structureName) {
        super.formStructure(structureName);
    }

    @Override
    public void invalidateStructure(String structureName) {
        super.invalidateStructure(structureName);
    }
}
