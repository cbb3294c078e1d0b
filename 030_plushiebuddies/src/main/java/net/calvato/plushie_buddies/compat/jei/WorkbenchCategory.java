/*
 * Defines how JEI draws one workbench recipe: a 176 by 75 pixel crop of the workbench GUI texture
 * as background, the workbench item as the icon, up to four input slots and one output slot.
 * setRecipe reads the recipe's ingredient list and result and places them at fixed pixel positions
 * inside that crop, so those positions have to line up with the slot art in the texture.
 */
package net.calvato.plushie_buddies.compat.jei;

import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;
import net.calvato.plushie_buddies.block.ModBlocks;
import net.calvato.plushie_buddies.recipe.WorkbenchRecipe;

/**
 * JEI-Category für die Workbench.
 * Zeigt alle Workbench-Rezepte an.
 */
public class WorkbenchCategory implements IRecipeCategory<WorkbenchRecipe> {

    // Eindeutige RecipeType-ID passend zu deinem Rezepttyp
    public static final RecipeType<WorkbenchRecipe> RECIPE_TYPE = new RecipeType<>(
            new ResourceLocation("plushie_buddies", "workbench"),
            WorkbenchRecipe.class
    );

    // Pfad zur Workbench-GUI-Textur
    public static final ResourceLocation TEXTURE = new ResourceLocation("plushie_buddies", "textures/gui/container/workbench.png");

    /**
     * Top-left 176 by 75 region of TEXTURE; slot coordinates in setRecipe are relative to this
     * region.
     */
    private final IDrawable background;
    private final IDrawable icon;  // Das Icon wird in der JEI-Seite angezeigt

    public WorkbenchCategory(IGuiHelper guiHelper) {
        // Ausschnitt der Workbench-GUI (x, y, width, height)
        background = guiHelper.createDrawable(TEXTURE, 0, 0, 176, 75);
        // Zeigt das Workbench-Icon neben der Recipe-Name
        icon = guiHelper.createDrawableIngredient(VanillaTypes.ITEM_STACK, new ItemStack(ModBlocks.Workbench.get()));
    }

    @Override
    public RecipeType<WorkbenchRecipe> getRecipeType() {
        // The same value PlushieJeiPlugin uses for recipes and the catalyst, so a change here
        // changes what those calls match.
        return RECIPE_TYPE;
    }

    @Override
    public Component getTitle() {
        // Lokalisierung: Sprach-Key in deiner lang-Datei
        return Component.m_237115_("jei.plushie_buddies.workbench");
    }

    @Override
    public IDrawable getBackground() {
        return background;
    }

    @Override
    public IDrawable getIcon() {
        return icon;
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, WorkbenchRecipe recipe, IFocusGroup focuses) {
        // Ingredients map to slots by index, and each size check adds a slot only when that index
        // exists. A two-ingredient recipe gets only the slots at (20,15) and (20,34), and any
        // ingredient past the fourth gets no slot.
        NonNullList<Ingredient> ingredients = recipe.m_7527_();

        // Eingaben (INPUT)
        if (ingredients.size() > 0) {
            builder.addSlot(RecipeIngredientRole.INPUT, 20, 15)
                    .addIngredients(ingredients.get(0));
        }
        if (ingredients.size() > 1) {
            builder.addSlot(RecipeIngredientRole.INPUT, 20, 34)
                    .addIngredients(ingredients.get(1));
        }
        if (ingredients.size() > 2) {
            // The third and fourth inputs share one row below the first two, 20 pixels apart at x
            // 9 and 29.
            builder.addSlot(RecipeIngredientRole.INPUT, 9, 53)
                    .addIngredients(ingredients.get(2));
        }
        if (ingredients.size() > 3) {
            builder.addSlot(RecipeIngredientRole.INPUT, 29, 53)
                    .addIngredients(ingredients.get(3));
        }

        // Ausgabe (OUTPUT)
        ItemStack result = recipe.m_8043_(Minecraft.m_91087_().f_91073_.m_9598_());
        // The result is read through the current client level's m_9598_ value, so a level must be
        // loaded whenever JEI lays out a recipe; the output slot sits to the right at (143,33).
        builder.addSlot(RecipeIngredientRole.OUTPUT, 143, 33)
                .addItemStack(result);
    }

    // Keine zusätzliche Dekoration.
    @Override
    public void draw(WorkbenchRecipe recipe, IRecipeSlotsView recipeSlotsView, GuiGraphics guiGraphics, double mouseX, double mouseY) {
    }
}
