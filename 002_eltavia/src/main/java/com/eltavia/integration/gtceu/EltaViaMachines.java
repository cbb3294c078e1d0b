package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MultiblockMachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.multiblock.Predicates;
import com.gregtechceu.gtceu.api.multiblock.pattern.MultiblockPatternBuilder;
import com.gregtechceu.gtceu.api.multiblock.util.RelativeDirection;
import com.gregtechceu.gtceu.api.registry.registrate.MultiblockMachineBuilder;
import com.gregtechceu.gtceu.common.data.GTMachines;
import com.eltavia.integration.gtceu.multiblock.LargeGravityNormalizerMachine;
import com.eltavia.integration.gtceu.multiblock.LargeOxygenDistributorMachine;
import com.eltavia.registry.EltaViaBlocks;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * GTCEu multiblock machine definitions for EltaVia.
 */
public final class EltaViaMachines {

    /**
     * Each static field below registers its machine through REGISTRATE while this class
     * initializes. Both patterns are a 2x2x2 cube: one controller and seven 'C' positions. At
     * least 4 of those must be casings, so at most 3 can be hatches. For example, 2 energy hatches
     * plus 1 fluid hatch fills them, which leaves no room for a maintenance hatch. The oxygen
     * distributor needs 1 to 2 energy hatches and 1 to 2 fluid input hatches. The gravity
     * normalizer needs 1 to 2 energy hatches and exactly 1 item input bus. A maintenance hatch is
     * optional for both, at most one. NON_Y_AXIS keeps the controller from facing up or down.
     * noRecipeModifier leaves recipes at the EU/t and duration they declare. The recipe types used
     * here come from EltaViaRecipeTypes, so loading this class also loads that one.
     */
    private EltaViaMachines() {
    }

    // --- Large Oxygen Distributor ---
    public static final MultiblockMachineDefinition LARGE_OXYGEN_DISTRIBUTOR = EltaViaRegistration.REGISTRATE
            .multiblock("large_oxygen_distributor", LargeOxygenDistributorMachine::new)
            .rotationState(RotationState.NON_Y_AXIS)
            .recipeType(EltaViaRecipeTypes.OXYGEN_DISTRIBUTOR_RECIPES)
            .noRecipeModifier()
            .appearanceBlock(EltaViaBlocks.LARGE_OXYGEN_DISTRIBUTOR_CASING)
            .pattern(definition -> MultiblockPatternBuilder.start(RelativeDirection.FRONT, RelativeDirection.UP,
                            RelativeDirection.LEFT)
                    .slice("CC", "CC")
                    .slice("SC", "CC") // S = controller
                    .where('S', Predicates.controller(Predicates.blocks(definition.getBlock())))
                    .where('C', Predicates.blocks(EltaViaBlocks.LARGE_OXYGEN_DISTRIBUTOR_CASING.get())
                            .setMinGlobalLimited(4)
                            .or(Predicates.abilities(PartAbility.INPUT_ENERGY)
                                    .setMinGlobalLimited(1).setMaxGlobalLimited(2)
                                    .setPreviewCount(1))
                            .or(Predicates.abilities(PartAbility.IMPORT_FLUIDS)
                                    .setMinGlobalLimited(1).setMaxGlobalLimited(2)
                                    .setPreviewCount(1))
                            .or(Predicates.blocks(GTMachines.AUTO_MAINTENANCE_HATCH.getBlock())
                                    .setMaxGlobalLimited(1).setPreviewCount(1)))
                    .build())
            .workableCasingModel(
                    new ResourceLocation("eltavia", "block/large_oxygen_distributor_shell_side"),
                    new ResourceLocation("eltavia", "block/large_oxygen_distributor_shell_front"))
            .tooltips(
                    Component.m_237115_("eltavia.machine.large_oxygen_distributor.tooltip.0"),
                    Component.m_237110_("eltavia.machine.large_oxygen_distributor.tooltip.1",
                            GTValues.VNF[2]))
            .register();

    // --- Large Gravity Normalizer ---
    public static final MultiblockMachineDefinition LARGE_GRAVITY_NORMALIZER = EltaViaRegistration.REGISTRATE
            .multiblock("large_gravity_normalizer", LargeGravityNormalizerMachine::new)
            .rotationState(RotationState.NON_Y_AXIS)
            .recipeType(EltaViaRecipeTypes.GRAVITY_NORMALIZER_RECIPES)
            .noRecipeModifier()
            .appearanceBlock(EltaViaBlocks.LARGE_GRAVITY_NORMALIZER_CASING)
            .pattern(definition -> MultiblockPatternBuilder.start(RelativeDirection.FRONT, RelativeDirection.UP,
                            RelativeDirection.LEFT)
                    .slice("CC", "CC")
                    .slice("SC", "CC") // S = controller
                    .where('S', Predicates.controller(Predicates.blocks(definition.getBlock())))
                    .where('C', Predicates.blocks(EltaViaBlocks.LARGE_GRAVITY_NORMALIZER_CASING.get())
                            .setMinGlobalLimited(4)
                            .or(Predicates.abilities(PartAbility.INPUT_ENERGY)
                                    .setMinGlobalLimited(1).setMaxGlobalLimited(2)
                                    .setPreviewCount(1))
                            .or(Predicates.abilities(PartAbility.IMPORT_ITEMS)
                                    .setMinGlobalLimited(1).setMaxGlobalLimited(1)
                                    .setPreviewCount(1))
                            .or(Predicates.blocks(GTMachines.AUTO_MAINTENANCE_HATCH.getBlock())
                                    .setMaxGlobalLimited(1).setPreviewCount(1)))
                    .build())
            .workableCasingModel(
                    new ResourceLocation("eltavia", "block/large_gravity_normalizer_shell_side"),
                    new ResourceLocation("eltavia", "block/large_gravity_normalizer_shell_front"))
            .tooltips(
                    Component.m_237115_("eltavia.machine.large_gravity_normalizer.tooltip.0"),
                    Component.m_237110_("eltavia.machine.large_gravity_normalizer.tooltip.1",
                            GTValues.VNF[2]))
            .register();

    /**
     * Called to ensure the class is loaded and the machines are registered.
     */
    public static void init() {
        // Class initialization triggers machine registration
    }
}
