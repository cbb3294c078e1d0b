/*
 * Builds two energy-consuming GTCEu recipe types in the "eltavia" namespace as static fields, each
 * made by register and then narrowed by its slot limits. The oxygen type allows one item input and
 * one fluid input, the gravity type up to two item inputs, both with no outputs.
 */
package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.capability.recipe.IO;
import com.gregtechceu.gtceu.api.recipe.GTRecipeSerializer;
import com.gregtechceu.gtceu.api.recipe.GTRecipeType;
import com.gregtechceu.gtceu.api.registry.GTRegistries;
import com.gregtechceu.gtceu.common.mui.GTGuiTextures;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * GTCEu recipe type definitions for EltaVia multiblock machines.
 */
public final class EltaViaRecipeTypes {

    private EltaViaRecipeTypes() {
    }

    /**
     * Oxygen Distributor — one fluid input, consumes energy.
     */
    public static final GTRecipeType OXYGEN_DISTRIBUTOR_RECIPES = register("oxygen_distributor",
            "electric")
            .setMaxIOSize(1, 0, 1, 0)
            .setEUIO(IO.IN)
            .UI(builder -> builder.setProgressBar(GTGuiTextures.PROGRESS_ARROW));

    /**
     * Gravity Normalizer — up to two item inputs, consumes energy.
     */
    public static final GTRecipeType GRAVITY_NORMALIZER_RECIPES = register("gravity_normalizer",
            "electric")
            .setMaxIOSize(2, 0, 0, 0)
            .setEUIO(IO.IN)
            .UI(builder -> builder.setProgressBar(GTGuiTextures.PROGRESS_ARROW));

    // -------------------------------------------------------------------
    // Internal registration
    // -------------------------------------------------------------------

    private static GTRecipeType register(String name, String group) {
        // One id keys all three registrations below, so every lookup by that name finds the same
        // type.
        ResourceLocation rl = new ResourceLocation("eltavia", name);
        GTRecipeType type = new GTRecipeType(rl, group);
        GTRegistries.register(BuiltInRegistries.f_256990_, rl, type);
        // Each type gets its own new serializer instance under the type's id.
        GTRegistries.register(BuiltInRegistries.f_256769_, rl, new GTRecipeSerializer());
        GTRegistries.RECIPE_TYPES.register(rl, type);
        return type;
    }

    /**
     * Calling this forces class initialization, which runs both field initializers exactly once.
     * Later calls do nothing.
     */
    public static void init() {
        // Class init triggers recipe type registration
    }
}
