// Stand-in for GTCEu's HPCAMachine: the computation multiblock (its structure hooks are what is used here).
package com.gregtechceu.gtceu.common.machine.multiblock.electric.research;

import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.multiblock.WorkableElectricMultiblockMachine;

public class HPCAMachine extends WorkableElectricMultiblockMachine {
    public HPCAMachine(BlockEntityCreationInfo info) {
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
