package com.eltavia.integration.gtceu;

import com.gregtechceu.gtceu.api.recipe.ingredient.FluidIngredient;

import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.data.recipes.FinishedRecipe;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Recipe registration for EltaVia GTCEu multiblock machines.
 *
 * <ul>
 *   <li><b>Oxygen Distributor:</b> consumes a gas fluid and marks its output
 *       through the {@code hasOxygen} and {@code hasCarbonDioxide} recipe data.</li>
 *   <li><b>Gravity Normalizer:</b> needs an Ad Astra gravity normalizer
 *       (as notConsumable) and drains energy.</li>
 * </ul>
 */
public final class EltaViaRecipes {

    private EltaViaRecipes() {
    }

    // --- Input fluid tag and registry names ---
    private static final TagKey<Fluid> OXYGEN_TAG =
            TagKey.m_203882_(Registries.f_256808_,
                    new ResourceLocation("forge", "oxygen"));
    private static final ResourceLocation GTCEU_AIR =
            new ResourceLocation("gtceu", "air");
    private static final ResourceLocation GTCEU_CARBON_DIOXIDE =
            new ResourceLocation("gtceu", "carbon_dioxide");

    // --- Constants ---
    private static final int FLUID_MB = 8000;          // fluid input per recipe
    /**
     * Shared by every recipe here.
     */
    private static final int EU_PER_T = 128;           // base EU/t consumption recipe
    private static final int DURATION_T = 8000;        // tick duration per recipe

    /**
     * Adds all EltaVia recipes to the given consumer.
     *
     * @param provider recipe output consumer
     */
    public static void addRecipes(Consumer<net.minecraft.data.recipes.FinishedRecipe> provider) {
        // The two groups are independent. Either may add nothing when its optional inputs are
        // absent.
        registerOxygenDistributorRecipes(provider);
        registerGravityNormalizerRecipes(provider);
    }

    // -------------------------------------------------------------------
    // Oxygen Distributor recipes
    // -------------------------------------------------------------------

    /**
     * Registers Oxygen Distributor recipes: oxygen by fluid tag, plus GTCEu air
     * and carbon dioxide when those fluids exist. Each recipe records which gases
     * it provides in the {@code hasOxygen} and {@code hasCarbonDioxide} data.
     */
    private static void registerOxygenDistributorRecipes(
            Consumer<net.minecraft.data.recipes.FinishedRecipe> provider) {

        // Resolve optional GTCEu fluids; missing ones resolve to null or empty
        Fluid air = ForgeRegistries.FLUIDS.getValue(GTCEU_AIR);

        // Neither lookup is required to succeed. Each fluid is checked before use.
        Fluid co2 = ForgeRegistries.FLUIDS.getValue(GTCEU_CARBON_DIOXIDE);

        // Oxygen from any fluid tagged forge:oxygen
        EltaViaRecipeTypes.OXYGEN_DISTRIBUTOR_RECIPES.recipeBuilder("oxygen_dist_oxygen")
                .inputFluids(FluidIngredient.of(OXYGEN_TAG, FLUID_MB))
                .EUt(EU_PER_T)
                .duration(8000)
                .addData("hasOxygen", 1)
                .addData("hasCarbonDioxide", 0)
                .save(provider);

        // Skips the air recipe when the lookup gave null or the empty fallback fluid.
        if (air != null && air != Fluids.f_76191_) {
            // The oxygen recipe uses no circuit, while air uses circuit 1 and CO2 uses circuit 2.
            // Each input thus matches exactly one recipe. Air marks both oxygen and carbon
            // dioxide.
            EltaViaRecipeTypes.OXYGEN_DISTRIBUTOR_RECIPES.recipeBuilder("oxygen_dist_air")
                    .circuitMeta(1) // distinguish air recipe from oxygen recipe
                    .inputFluids(FluidIngredient.of(air, FLUID_MB))
                    .EUt(EU_PER_T)
                    .duration(8000)
                    .addData("hasOxygen", 1)
                    .addData("hasCarbonDioxide", 1)
                    .save(provider);
        }

        // Same null and empty-fallback guard as for air.
        if (co2 != null && co2 != Fluids.f_76191_) {
            // The CO2 recipe marks carbon dioxide only, never oxygen. At 128 EU/t for 8000 ticks,
            // each 8000 mB costs 1,024,000 EU, which is 1 mB and 128 EU per tick.
            EltaViaRecipeTypes.OXYGEN_DISTRIBUTOR_RECIPES.recipeBuilder("oxygen_dist_co2")
                    .circuitMeta(2) // distinguish CO₂ recipe from oxygen recipe
                    .inputFluids(FluidIngredient.of(co2, FLUID_MB))
                    .EUt(EU_PER_T)
                    .duration(8000)
                    .addData("hasOxygen", 0)
                    .addData("hasCarbonDioxide", 1)
                    .save(provider);
        }
    }

    // -------------------------------------------------------------------
    // Gravity Normalizer recipes
    // -------------------------------------------------------------------

    /**
     * Registers the Gravity Normalizer recipe, which needs Ad Astra's gravity
     * normalizer as a non-consumed input. Skipped when that item is absent.
     */
    private static void registerGravityNormalizerRecipes(
            Consumer<net.minecraft.data.recipes.FinishedRecipe> provider) {

        Item gravNorm = ForgeRegistries.ITEMS.getValue(
                new ResourceLocation("ad_astra", "gravity_normalizer"));

        // Without the item the recipe is never saved, so the machine forms but has nothing to run.
        if (gravNorm == null || gravNorm == Items.f_41852_) {
            return;
        }

        // notConsumable keeps the item in the bus. Each run costs 128 EU/t × 1200 ticks = 153,600
        // EU.
        EltaViaRecipeTypes.GRAVITY_NORMALIZER_RECIPES.recipeBuilder("gravity_norm_active")
                .notConsumable(gravNorm)
                .EUt(EU_PER_T)
                .duration(1200)
                .save(provider);
    }
}
