// Stand-in for GTCEu's GTMachineUtils: registers one machine per tier (ids <tier>_<name>, e.g. lv_transformer).
package com.gregtechceu.gtceu.common.data.machines;

import java.util.Locale;
import java.util.function.BiFunction;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.api.registry.registrate.MachineBuilder;

public class GTMachineUtils {
    /** Every tier machines come in: ULV .. OpV. */
    public static final int[] ALL_TIERS = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13};

    /** One definition per given tier, at that tier's index of the returned array (null elsewhere). */
    public static MachineDefinition[] registerTieredMachines(GTRegistrate registrate, String name,
                                                             BiFunction<BlockEntityCreationInfo, Integer, MetaMachine> factory,
                                                             BiFunction<Integer, MachineBuilder, MachineDefinition> builder,
                                                             int... tiers) {
        MachineDefinition[] definitions = new MachineDefinition[GTValues.V.length];
        for (int tier : tiers) {
            MachineBuilder b = registrate.machine(GTValues.VN[tier].toLowerCase(Locale.ROOT) + "_" + name, info -> factory.apply(info, tier));
            definitions[tier] = builder.apply(tier, b);
        }
        return definitions;
    }
}
