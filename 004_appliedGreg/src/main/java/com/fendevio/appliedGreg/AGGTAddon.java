/*
 * Hooks the mod into GregTech's addon loading by giving GregTech the mod's shared registrate and
 * mod id. Recipe generation is forwarded to AGRecipes with the recipe consumer GregTech passes in.
 */
package com.fendevio.appliedGreg;

import com.fendevio.appliedGreg.data.AGRecipes;
import com.gregtechceu.gtceu.api.addon.GTAddon;
import com.gregtechceu.gtceu.api.addon.IGTAddon;
import com.gregtechceu.gtceu.api.registry.registrate.GTRegistrate;

import java.util.function.Consumer;

import net.minecraft.data.recipes.FinishedRecipe;

@GTAddon
public class AGGTAddon implements IGTAddon {

    @Override
    public GTRegistrate getRegistrate() {
        return AppliedGreg.REGISTRATE;
    }

    @Override
    public void initializeAddon() {

    }

    @Override
    public void addRecipes(Consumer<FinishedRecipe> provider) {
        AGRecipes.recipeAddition(provider);
    }

    @Override
    public String addonModId() {
        return AppliedGreg.MODID;
    }
}
