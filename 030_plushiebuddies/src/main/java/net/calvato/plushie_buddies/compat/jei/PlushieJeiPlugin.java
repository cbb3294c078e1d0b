/*
 * Connects the mod to JEI. It registers the workbench recipe category, fills it with every
 * ModRecipeTypes.WORKBENCH recipe from the client level's recipe manager, and marks the workbench
 * block as that category's catalyst. WorkbenchCategory.RECIPE_TYPE is the shared key that ties the
 * category, the recipes and the catalyst together.
 */
package net.calvato.plushie_buddies.compat.jei;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.recipe.ModRecipeTypes;
import net.calvato.plushie_buddies.recipe.WorkbenchRecipe;

/**
 * JEI finds the plugin through this annotation.
 */
@JeiPlugin
public class PlushieJeiPlugin implements IModPlugin {

    /**
     * Identifier JEI uses for this plugin, plushie_buddies:jei_plugin; it must not clash with any
     * other plugin's id.
     */
    private static final ResourceLocation UID = new ResourceLocation("plushie_buddies", "jei_plugin");

    @Override
    public ResourceLocation getPluginUid() {
        return UID;
    }

    // Registriere deine Custom Categories für die Workbench
    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper guiHelper = registration.getJeiHelpers().getGuiHelper();

        // Registriere Workbench-Category
        registration.addRecipeCategories(
                new WorkbenchCategory(guiHelper)
        );
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Without a loaded client level there is no recipe manager to read, so the method returns
        // and the category gets no recipes.
        if (minecraft.f_91073_ == null) return;

        RecipeManager recipeManager = minecraft.f_91073_.m_7465_();

        // Hole alle WorkbenchRecipes
        List<WorkbenchRecipe> workbenchRecipes = recipeManager.m_44013_(ModRecipeTypes.WORKBENCH.get());
        // The list reaches the category through RECIPE_TYPE, so it must be the same value
        // WorkbenchCategory reports.
        registration.addRecipes(WorkbenchCategory.RECIPE_TYPE, workbenchRecipes);
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        // Optional: Klickbare Bereiche in deinem GUI angeben.
    }

    // Registriere den Catalyst (den Workbench-Block) für die Category
    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Showing the workbench item as the catalyst lets JEI list these recipes when someone
        // looks up the workbench.
        registration.addRecipeCatalyst(new ItemStack(ModBlocks.Workbench.get()), WorkbenchCategory.RECIPE_TYPE);
    }
}
