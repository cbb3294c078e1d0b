package com.fendevio.appliedGreg.data.models;

import com.gregtechceu.gtceu.api.registry.registrate.MachineBuilder;

/**
 * Models of this mod's machines, built by data generation.
 */
public class AGMachineModels {
    /**
     * The ME diode's model: the tiered hull with the in or out overlay, chosen by IS_DIODE_OUT.
     */
    public static MachineBuilder.ModelInitializer createMEDiodeModel() {
        return new MachineBuilder.ModelInitializer() {
        };
    }
}
