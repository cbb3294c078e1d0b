// Stand-in for GTCEu's GTMultiMachines: GTCEu's own multiblocks that the project names (registered when this class loads).
// Their structures are the plainest the stand-in checks: the power substation is its controller with an energy part
// (energy or substation hatch, input or output, or a part with those abilities) on its left or right or both (air
// on a side without one); the cleanroom is its controller with an energy input hatch on its right.
package com.gregtechceu.gtceu.common.data.machines;

import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.MultiblockControllerMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.multiblock.Predicates;
import com.gregtechceu.gtceu.api.multiblock.pattern.MultiblockPatternBuilder;
import com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.CleanroomMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.electric.PowerSubstationMachine;

import net.minecraft.world.level.block.Blocks;

public class GTMultiMachines {
    private static final GTRegistrate REGISTRATE = GTRegistrate.create("gtceu");

    public static final MultiblockMachineDefinition ACTIVE_TRANSFORMER = REGISTRATE.multiblock("active_transformer", MultiblockControllerMachine::new)
            .rotationState(RotationState.ALL).register();
    public static final MultiblockMachineDefinition POWER_SUBSTATION = REGISTRATE.multiblock("power_substation", PowerSubstationMachine::new)
            .pattern(definition -> MultiblockPatternBuilder.start(RelativeDirection.RIGHT, RelativeDirection.UP, RelativeDirection.BACK)
                    .slice("PCP")
                    .where('C', Predicates.controller(Predicates.blocks(definition.getBlock())))
                    .where('P', Predicates.abilities(PartAbility.INPUT_ENERGY, PartAbility.OUTPUT_ENERGY,
                                    PartAbility.SUBSTATION_INPUT_ENERGY, PartAbility.SUBSTATION_OUTPUT_ENERGY).setMinGlobalLimited(1)
                            .or(Predicates.blocks(Blocks.f_50016_)))
                    .build())
            .register();
    public static final MultiblockMachineDefinition CLEANROOM = REGISTRATE.multiblock("cleanroom", CleanroomMachine::new)
            .pattern(definition -> MultiblockPatternBuilder.start(RelativeDirection.RIGHT, RelativeDirection.UP, RelativeDirection.BACK)
                    .slice("CE")
                    .where('C', Predicates.controller(Predicates.blocks(definition.getBlock())))
                    .where('E', Predicates.abilities(PartAbility.INPUT_ENERGY))
                    .build())
            .register();

    /** Loads this class (its multiblocks register as it loads). */
    public static void init() {
    }
}
