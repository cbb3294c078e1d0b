// Stand-in for GTCEu's GTRecipeType: a kind of GTCEu recipe (assembler, ...): its IO limits and the recipes loaded for it.
package com.gregtechceu.gtceu.api.recipe;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;

import com.gregtechceu.gtceu.api.capability.recipe.IO;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

public class GTRecipeType implements RecipeType<GTRecipe> {
    /** How a recipe type's page looks in recipe viewers (nothing is drawn here). */
    public static class UIBuilder {
        private Object progressBar;

        public UIBuilder setProgressBar(Object texture) {
            this.progressBar = texture;
            return this;
        }
    }

    private final ResourceLocation registryName;
    private final Map<ResourceLocation, GTRecipe> recipes = new LinkedHashMap<>();
    private final UIBuilder ui = new UIBuilder();
    private IO euIO = IO.IN;

    public GTRecipeType(ResourceLocation registryName, String group) {
        this.registryName = registryName;
    }

    /** The IO limits size the type's recipe viewer page; no viewer is shown here. */
    public ResourceLocation getRegistryName() {
        return registryName;
    }

    public GTRecipeType setMaxIOSize(int maxInputs, int maxOutputs, int maxFluidInputs, int maxFluidOutputs) {
        return this;
    }

    public GTRecipeType setEUIO(IO io) {
        this.euIO = io;
        return this;
    }

    public GTRecipeType UI(Consumer<UIBuilder> config) {
        config.accept(ui);
        return this;
    }

    public GTRecipeBuilder recipeBuilder(String id) {
        return recipeBuilder(new ResourceLocation(registryName.m_135827_(), id));
    }

    public GTRecipeBuilder recipeBuilder(ResourceLocation id) {
        return new GTRecipeBuilder(id, this);
    }

    /** The recipes loaded for this type, in the order they were added. */
    public Collection<GTRecipe> getRecipes() {
        return Collections.unmodifiableCollection(recipes.values());
    }

    /** Adds a loaded recipe (a recipe with the same id replaces the earlier one). */
    public void addRecipe(GTRecipe recipe) {
        recipes.put(recipe.id, recipe);
    }

    public void clearRecipes() {
        recipes.clear();
    }

    @Override
    public String toString() {
        return registryName.toString();
    }
}
