// Stand-in for GTCEu's GTMultiMachines: GTCEu's own multiblocks that the project names (registered when this class loads).
package com.gregtechceu.gtceu.common.data.machines;

import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;

public class GTMultiMachines {
    private static final GTRegistrate REGISTRATE = GTRegistrate.create("gtceu");

    public static final MultiblockMachineDefinition ACTIVE_TRANSFORMER = REGISTRATE.multiblock("active_transformer", MultiblockControllerMachine::new)
            .rotationState(RotationState.ALL).register();
}
