// Stand-in for GTMThings' WirelessMachines: its wireless energy hatches, LV .. UV (gtmthings:<tier>_wireless_energy_input_hatch,
// 2 A, and <tier>_wireless_energy_output_hatch, 1 A), multiblock energy parts tied to the network of the player who
// placed them.
package com.hepdd.gtmthings.data;

import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.data.RotationState;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.multiblock.PartAbility;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.hepdd.gtmthings.common.block.machine.multiblock.part.WirelessEnergyHatchPartMachine;

import static com.gregtechceu.gtceu.common.data.machines.GTMachineUtils.registerTieredMachines;

public class WirelessMachines {
    private static final int[] TIERS = {1, 2, 3, 4, 5, 6, 7, 8};
    private static final GTRegistrate REGISTRATE = GTRegistrate.create("gtmthings");

    public static final MachineDefinition[] WIRELESS_ENERGY_INPUT_HATCH = registerTieredMachines(REGISTRATE, "wireless_energy_input_hatch",
            (info, tier) -> new WirelessEnergyHatchPartMachine(info, tier, IO.IN, 2),
            (tier, b) -> b.rotationState(RotationState.ALL).abilities(PartAbility.INPUT_ENERGY).register(), TIERS);
    public static final MachineDefinition[] WIRELESS_ENERGY_OUTPUT_HATCH = registerTieredMachines(REGISTRATE, "wireless_energy_output_hatch",
            (info, tier) -> new WirelessEnergyHatchPartMachine(info, tier, IO.OUT, 1),
            (tier, b) -> b.rotationState(RotationState.ALL).abilities(PartAbility.OUTPUT_ENERGY).register(), TIERS);

    /** Loads this class (its machines register as it loads). */
    public static void init() {
    }
}
