// Stand-in for GTCEu's PartAbility: what a multiblock part offers its controller (energy in, item import, ...).
package com.gregtechceu.gtceu.api.machine.multiblock;

/**
 * Only a name is kept here; GTCEu's PartAbility also records, by tier, the part blocks registered
 * for each ability.
 */
public class PartAbility {
    public static final PartAbility IMPORT_ITEMS = new PartAbility("import_items");
    public static final PartAbility IMPORT_FLUIDS = new PartAbility("import_fluids");
    public static final PartAbility INPUT_ENERGY = new PartAbility("input_energy");
    public static final PartAbility OUTPUT_ENERGY = new PartAbility("output_energy");
    public static final PartAbility SUBSTATION_INPUT_ENERGY = new PartAbility("substation_input_energy");
    public static final PartAbility SUBSTATION_OUTPUT_ENERGY = new PartAbility("substation_output_energy");
    public static final PartAbility PASSTHROUGH_HATCH = new PartAbility("passthrough_hatch");

    private final String name;

    public PartAbility(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
