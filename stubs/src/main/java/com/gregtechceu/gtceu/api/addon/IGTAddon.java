// Stand-in for GTCEu's IGTAddon: an addon's registrate, its init hook and its recipes (called on each recipe load).
package com.gregtechceu.gtceu.api.addon;

import java.util.function.Consumer;

import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;

import net.minecraft.data.recipes.FinishedRecipe;

public interface IGTAddon {
    GTRegistrate getRegistrate();

    void initializeAddon();

    String addonModId();

    default void addRecipes(Consumer<FinishedRecipe> provider) {
    }
}
