// Stand-in for GTCEu's GTRegistries: GTCEu's registries (recipe types, machines, covers, bedrock veins) and a vanilla register helper.
package com.gregtechceu.gtceu.api.registry;

import com.gregtechceu.gtceu.api.cover.CoverDefinition;
import com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid.BedrockFluidDefinition;
import com.gregtechceu.gtceu.api.data.worldgen.bedrockore.BedrockOreDefinition;
import com.gregtechceu.gtceu.api.machine.MachineDefinition;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;

public class GTRegistries {
    public static final GTRegistry<ResourceLocation, GTRecipeType> RECIPE_TYPES = new GTRegistry<>();
    public static final GTRegistry<ResourceLocation, MachineDefinition> MACHINES = new GTRegistry<>();
    public static final GTRegistry<ResourceLocation, CoverDefinition> COVERS = new GTRegistry<>();
    public static final GTRegistry<ResourceLocation, BedrockFluidDefinition> BEDROCK_FLUID_DEFINITIONS = new GTRegistry<>();
    public static final GTRegistry<ResourceLocation, BedrockOreDefinition> BEDROCK_ORE_DEFINITIONS = new GTRegistry<>();

    /** Registers a value in a vanilla registry under the given id. */
    public static <V, T extends V> T register(Registry<V> registry, ResourceLocation id, T value) {
        return Registry.m_122965_(registry, id, value);
    }
}
