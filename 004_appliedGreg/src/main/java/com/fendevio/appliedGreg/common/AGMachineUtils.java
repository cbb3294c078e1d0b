package com.fendevio.appliedGreg.common;

import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.blockentity.BlockEntityCreationInfo;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;
import com.gregtechceu.gtceu.api.registry.registrate.MachineBuilder;

import java.util.Locale;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Machine registration helpers that, unlike GTMachineUtils, take the block factory.
 */
public class AGMachineUtils {

    /**
     * One machine per given tier, with id "tier_name" (for example "lv_me_energy_output_hatch"),
     * at that tier's index of the returned array. Tiers not given stay null.
     */
    public static MachineDefinition[] registerTieredMachines(GTRegistrate registrate, String name,
                                                             BiFunction<BlockEntityCreationInfo, Integer, MetaMachine> factory,
                                                             BiFunction<BlockBehaviour.Properties, MachineDefinition, Block> blockFactory,
                                                             BiFunction<Integer, MachineBuilder, MachineDefinition> builder,
                                                             int... tiers) {
        MachineDefinition[] definitions = new MachineDefinition[GTValues.V.length];
        for (int tier : tiers) {
            var machineBuilder = registrate.machine(GTValues.VN[tier].toLowerCase(Locale.ROOT) + "_" + name,
                    holder -> factory.apply(holder, tier), blockFactory);
            definitions[tier] = builder.apply(tier, machineBuilder);
        }
        return definitions;
    }

    /**
     * A single machine of one tier. Its id is the bare name, with no tier prefix.
     */
    public static MachineDefinition registerSingleTieredMachines(GTRegistrate registrate, String name,
                                                                 Function<BlockEntityCreationInfo, MetaMachine> factory,
                                                                 BiFunction<Integer, MachineBuilder, MachineDefinition> builder,
                                                                 int tier) {
        return builder.apply(tier, registrate.machine(name, factory));
    }
}
