// Stand-in for GTCEu's GTMachines: GTCEu's own machines that the project names (registered when this class loads).
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.machine.multiblock.part.MultiblockPartMachine;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.common.machine.multiblock.part.DiodePartMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.part.EnergyHatchPartMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.part.FluidHatchPartMachine;
import com.gregtechceu.gtceu.common.machine.multiblock.part.ItemBusPartMachine;
import com.gregtechceu.gtceu.common.machine.storage.CreativeEnergyContainerMachine;
import com.gregtechceu.gtceu.integration.ae2.machine.MEPatternBufferPartMachine;

import static com.gregtechceu.gtceu.common.data.machines.GTMachineUtils.ALL_TIERS;
import static com.gregtechceu.gtceu.common.data.machines.GTMachineUtils.registerTieredMachines;

public class GTMachines {
    private static final GTRegistrate REGISTRATE = GTRegistrate.create("gtceu");

    /** Transformers ULV .. UXV (a transformer steps down from the tier above its own). */
    public static final MachineDefinition[] TRANSFORMER = registerTieredMachines(REGISTRATE, "transformer",
            (info, tier) -> new MetaMachine(info), (tier, b) -> b.rotationState(RotationState.ALL).register(),
            0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
    public static final MachineDefinition[] DIODE = registerTieredMachines(REGISTRATE, "diode",
            DiodePartMachine::new, (tier, b) -> b.rotationState(RotationState.ALL).abilities(PartAbility.PASSTHROUGH_HATCH).register(),
            ALL_TIERS);
    public static final MachineDefinition[] ENERGY_INPUT_HATCH = registerTieredMachines(REGISTRATE, "energy_input_hatch",
            (info, tier) -> new EnergyHatchPartMachine(info, tier, IO.IN, 2),
            (tier, b) -> b.rotationState(RotationState.ALL).abilities(PartAbility.INPUT_ENERGY).register(), ALL_TIERS);
    public static final MachineDefinition[] ENERGY_OUTPUT_HATCH = registerTieredMachines(REGISTRATE, "energy_output_hatch",
            (info, tier) -> new EnergyHatchPartMachine(info, tier, IO.OUT, 1),
            (tier, b) -> b.rotationState(RotationState.ALL).abilities(PartAbility.OUTPUT_ENERGY).register(), ALL_TIERS);
    /** Substation input hatches (64A), EV .. OpV. */
    public static final MachineDefinition[] SUBSTATION_ENERGY_INPUT_HATCH = registerTieredMachines(REGISTRATE, "substation_input_hatch_64a",
            (info, tier) -> new EnergyHatchPartMachine(info, tier, IO.IN, 64),
            (tier, b) -> b.rotationState(RotationState.ALL).abilities(PartAbility.SUBSTATION_INPUT_ENERGY).register(),
            4, 5, 6, 7, 8, 9, 10, 11, 12, 13);
    /** Input buses (items) and input hatches (fluids), ULV .. OpV. */
    public static final MachineDefinition[] ITEM_IMPORT_BUS = registerTieredMachines(REGISTRATE, "input_bus",
            (info, tier) -> new ItemBusPartMachine(info, tier, IO.IN),
            (tier, b) -> b.rotationState(RotationState.ALL).abilities(PartAbility.IMPORT_ITEMS).register(), ALL_TIERS);
    public static final MachineDefinition[] FLUID_IMPORT_HATCH = registerTieredMachines(REGISTRATE, "input_hatch",
            (info, tier) -> new FluidHatchPartMachine(info, tier, IO.IN),
            (tier, b) -> b.rotationState(RotationState.ALL).abilities(PartAbility.IMPORT_FLUIDS).register(), ALL_TIERS);
    /**
     * A plain part with no ability here, whereas GTCEu's auto maintenance hatch has its own
     * machine class and the maintenance ability.
     */
    public static final MachineDefinition AUTO_MAINTENANCE_HATCH = REGISTRATE.machine("auto_maintenance_hatch", MultiblockPartMachine::new)
            .rotationState(RotationState.ALL).register();

    static {
        // the creative energy source: EU from nothing for the machines beside it
        REGISTRATE.machine("creative_energy", CreativeEnergyContainerMachine::new).register();
        // the ME pattern buffer of GTCEu's AE2 integration
        REGISTRATE.machine("me_pattern_buffer", MEPatternBufferPartMachine::new).rotationState(RotationState.ALL).register();
    }

    /** Loads this class (its machines register as it loads). */
    public static void init() {
    }
}
