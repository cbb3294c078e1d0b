// Stand-in for GTCEu's GTRecipeTypes: GTCEu's own recipe types that the project names (registered when this class loads).
package com.gregtechceu.gtceu.common.data;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.api.recipe.GTRecipeSerializer;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.registry.GTRegistries;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class GTRecipeTypes {
    public static final GTRecipeType ASSEMBLER_RECIPES = register("assembler").setMaxIOSize(9, 1, 1, 0);
    public static final GTRecipeType ASSEMBLY_LINE_RECIPES = register("assembly_line").setMaxIOSize(16, 1, 4, 0);

    private static GTRecipeType register(String name) {
        ResourceLocation id = GTCEu.id(name);
        // Every type gets the group "multiblock" here; GTCEu registers the assembler under
        // "electric".
        GTRecipeType type = new GTRecipeType(id, "multiblock");
        GTRegistries.register(BuiltInRegistries.f_256990_, id, type);
        GTRegistries.register(BuiltInRegistries.f_256769_, id, new GTRecipeSerializer());
        GTRegistries.RECIPE_TYPES.register(id, type);
        return type;
    }
}
