// Stand-in for GTCEu's GTFluids: GTCEu's own fluids that the project names by id (registered when this class loads).
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;

import net.minecraft.core.registries.Registries;
import net.minecraftforge.fluids.ForgeFlowingFluid;

public class GTFluids {
    private static final GTRegistrate REGISTRATE = GTRegistrate.create("gtceu");

    static {
        for (String fluid : new String[]{"rocket_fuel", "star_matter"}) REGISTRATE.entry(Registries.f_256808_, fluid, ForgeFlowingFluid.Source::new);
    }

    /** Loads this class (its fluids register as it loads). */
    public static void init() {
    }
}
