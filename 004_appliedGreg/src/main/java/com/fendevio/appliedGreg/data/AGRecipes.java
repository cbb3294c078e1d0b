/*
 * Generates the mod's crafting and assembly recipes and is called from the addon's addRecipes with
 * the recipe consumer. The cell housing is a shaped craft, and each EU cell size is the housing
 * plus the matching AE2 cell component. Assembler loops build the tiered ME energy hatches and
 * diodes by pairing each tier index with GregTech's machine at the same index. The substation
 * storage bus is a single assembly line recipe gated by scanner research.
 */
package com.fendevio.appliedGreg.data;

import appeng.core.definitions.AEBlocks;
import appeng.core.definitions.AEItems;
import appeng.core.definitions.AEParts;

import com.fendevio.appliedGreg.AppliedGreg;
import com.fendevio.appliedGreg.definitions.AGItems;
import com.fendevio.appliedGreg.definitions.AGMachines;
import com.gregtechceu.gtceu.api.GTValues;
import com.gregtechceu.gtceu.api.data.chemical.material.stack.MaterialEntry;
import com.gregtechceu.gtceu.api.data.tag.TagPrefix;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.common.data.GTItems;
import com.gregtechceu.gtceu.common.data.GTMachines;
import com.gregtechceu.gtceu.common.data.GTMaterials;
import com.gregtechceu.gtceu.common.data.GTRecipeTypes;
import com.gregtechceu.gtceu.common.data.machines.GTMultiMachines;
import com.gregtechceu.gtceu.data.recipe.CustomTags;
import com.gregtechceu.gtceu.data.recipe.VanillaRecipeHelper;

import java.util.function.Consumer;

import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.world.item.Items;

public class AGRecipes {
    public static void recipeAddition(Consumer<FinishedRecipe> provider) {
        // Shaped grid: quartz glass in the top corners, ingredient B at the top middle and both
        // sides, a row of red alloy ingots along the bottom, and the centre left empty.
        VanillaRecipeHelper.addShapedRecipe(provider, "eu_cell_housing", AGItems.EU_CELL_HOUSING.asStack(), "ABA", "B B", "CCC",
                'A', AEBlocks.QUARTZ_GLASS.m_5456_(), 'B', Items.f_42451_, 'C', new MaterialEntry(TagPrefix.ingot, GTMaterials.RedAlloy));

        // Each cell size is shapeless, made from one housing plus the AE2 component of the same
        // capacity, from 1k through 256k.
        VanillaRecipeHelper.addShapelessRecipe(provider, "eu_cell_1k", AGItems.EU_CELL_1K.asStack(), AGItems.EU_CELL_HOUSING.asStack(), AEItems.CELL_COMPONENT_1K.m_5456_());
        VanillaRecipeHelper.addShapelessRecipe(provider, "eu_cell_4k", AGItems.EU_CELL_4K.asStack(), AGItems.EU_CELL_HOUSING.asStack(), AEItems.CELL_COMPONENT_4K.m_5456_());
        VanillaRecipeHelper.addShapelessRecipe(provider, "eu_cell_16k", AGItems.EU_CELL_16K.asStack(), AGItems.EU_CELL_HOUSING.asStack(), AEItems.CELL_COMPONENT_16K.m_5456_());
        VanillaRecipeHelper.addShapelessRecipe(provider, "eu_cell_64k", AGItems.EU_CELL_64K.asStack(), AGItems.EU_CELL_HOUSING.asStack(), AEItems.CELL_COMPONENT_64K.m_5456_());
        VanillaRecipeHelper.addShapelessRecipe(provider, "eu_cell_256k", AGItems.EU_CELL_256K.asStack(), AGItems.EU_CELL_HOUSING.asStack(), AEItems.CELL_COMPONENT_256K.m_5456_());

        // The loop index is a voltage tier shared with the GregTech arrays indexed below, so those
        // arrays must be at least as long as the hatch array. Tiers with no transformer are
        // skipped and get no hatch recipe.
        for (int i = 0; i < AGMachines.ME_ENERGY_INPUT_HATCH.length; i++) {
            MachineDefinition inputVoltageHatch = AGMachines.ME_ENERGY_INPUT_HATCH[i];
            MachineDefinition transformer = GTMachines.TRANSFORMER[i];
            if (transformer == null) {
                continue;
            }
            // The recipe id reuses the hatch's own id. Each tier takes the GregTech hatch,
            // transformer and one circuit of that tier plus a P2P tunnel, and every tier runs for
            // 200 ticks at the EV tier's EU/t whatever its own tier.
            GTRecipeTypes.ASSEMBLER_RECIPES.recipeBuilder(inputVoltageHatch.getId())
                    .inputItems(GTMachines.ENERGY_INPUT_HATCH[i], 1)
                    .inputItems(transformer)
                    .inputItems(CustomTags.CIRCUITS_ARRAY[i], 1)
                    .inputItems(AEParts.ME_P2P_TUNNEL.m_5456_(), 1)
                    .outputItems(inputVoltageHatch.asStack())
                    .duration(200).EUt(GTValues.VA[GTValues.EV]).save(provider);
        }

        // Same scheme as the input hatches, starting from GregTech's output hatch of each tier.
        for (int i = 0; i < AGMachines.ME_ENERGY_OUTPUT_HATCH.length; i++) {
            MachineDefinition outputVoltageHatch = AGMachines.ME_ENERGY_OUTPUT_HATCH[i];
            MachineDefinition transformer = GTMachines.TRANSFORMER[i];
            if (transformer == null) {
                continue;
            }
            GTRecipeTypes.ASSEMBLER_RECIPES.recipeBuilder(outputVoltageHatch.getId())
                    .inputItems(GTMachines.ENERGY_OUTPUT_HATCH[i], 1)
                    .inputItems(transformer)
                    .inputItems(CustomTags.CIRCUITS_ARRAY[i], 1)
                    .inputItems(AEParts.ME_P2P_TUNNEL.m_5456_(), 1)
                    .outputItems(outputVoltageHatch.asStack())
                    .duration(200).EUt(GTValues.VA[GTValues.EV]).save(provider);
        }

        // A diode tier needs both a transformer and a GregTech diode, and missing either skips it.
        // No circuit is used, and the rate is the HV tier's EU/t.
        for (int i = 0; i < AGMachines.ME_DIODE.length; i++) {
            MachineDefinition voltage = AGMachines.ME_DIODE[i];
            MachineDefinition transformer = GTMachines.TRANSFORMER[i];
            MachineDefinition diode = GTMachines.DIODE[i];
            if (transformer == null || diode == null) {
                continue;
            }
            GTRecipeTypes.ASSEMBLER_RECIPES.recipeBuilder(voltage.getId())
                    .inputItems(diode, 1)
                    .inputItems(transformer)
                    .inputItems(AEParts.ME_P2P_TUNNEL.m_5456_(), 1)
                    .outputItems(voltage.asStack()).duration(200).EUt(GTValues.VA[GTValues.HV]).save(provider);
        }

        // Index 6 selects one tier of GregTech's substation input hatch, and the same stack is
        // used as the research item below.
        GTRecipeTypes.ASSEMBLY_LINE_RECIPES.recipeBuilder(AppliedGreg.makeId("me_power_substation_storage_bus"))
                .inputItems(GTMachines.SUBSTATION_ENERGY_INPUT_HATCH[6], 1)
                .inputItems(GTMultiMachines.ACTIVE_TRANSFORMER, 1)
                .inputItems(CustomTags.LuV_CIRCUITS, 4)
                .inputItems(GTItems.POWER_INTEGRATED_CIRCUIT, 4)
                .inputItems(AEParts.ME_P2P_TUNNEL.m_5456_(), 1)
                .inputItems(TagPrefix.wireFine, GTMaterials.Europium, 32)
                .inputItems(TagPrefix.wireFine, GTMaterials.Europium, 32)
                .inputItems(TagPrefix.wireFine, GTMaterials.Europium, 32)
                .inputItems(TagPrefix.wireFine, GTMaterials.Europium, 32)
                .inputFluids(GTMaterials.SolderingAlloy, 576)
                .inputFluids(GTMaterials.Lubricant, 500)
                .outputItems(AGMachines.ME_POWER_SUBSTATION_STORAGE_BUS)
                .scannerResearch(b -> b.researchStack(GTMachines.SUBSTATION_ENERGY_INPUT_HATCH[6].asStack())
                        .duration(2400).EUt(GTValues.VA[GTValues.LuV]))
                .duration(1200).EUt(GTValues.VA[GTValues.LuV]).save(provider);
    }

}
