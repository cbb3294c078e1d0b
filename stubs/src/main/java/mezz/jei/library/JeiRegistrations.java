// Stand-in for JEI's registries and runtime: records what the plugins registered (categories, recipes per type,
// catalysts per type, item info pages) and serves as the runtime while the client is in a world. Nothing is on
// screen, so nothing is ever under the mouse.
package mezz.jei.library;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IBookmarkOverlay;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Plays every registration and runtime role in one object: the helper, GUI and overlay getters all
 * hand back this same instance, so plugins fill its shared lists and maps. Recipes and catalysts
 * are grouped by recipe type in insertion order, a category whose recipe type is already
 * registered throws, and the read methods return unmodifiable copies.
 */
public final class JeiRegistrations implements IRecipeCategoryRegistration, IRecipeRegistration, IRecipeCatalystRegistration,
        IGuiHandlerRegistration, IJeiHelpers, IGuiHelper, IJeiRuntime, IRecipesGui, IBookmarkOverlay, IIngredientListOverlay {
    private final List<IRecipeCategory<?>> categories = new ArrayList<>();
    private final Map<RecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<RecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    private final Map<List<ItemStack>, List<Component>> itemInfo = new LinkedHashMap<>();

    public record Drawable(ResourceLocation texture, int u, int v, int width, int height, Object ingredient) implements IDrawable {
    }

    public List<IRecipeCategory<?>> getCategories() {
        return List.copyOf(categories);
    }

    public List<Object> getRecipes(RecipeType<?> type) {
        return List.copyOf(recipes.getOrDefault(type, List.of()));
    }

    public List<ItemStack> getCatalysts(RecipeType<?> type) {
        return List.copyOf(catalysts.getOrDefault(type, List.of()));
    }

    public Map<List<ItemStack>, List<Component>> getItemInfo() {
        return Map.copyOf(itemInfo);
    }

    @Override
    public void addRecipeCategories(IRecipeCategory<?>... recipeCategories) {
        for (IRecipeCategory<?> c : recipeCategories) {
            for (IRecipeCategory<?> known : categories)
                if (known.getRecipeType().equals(c.getRecipeType())) throw new IllegalArgumentException("Duplicate recipe category " + c.getRecipeType());
            categories.add(c);
        }
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return this;
    }

    @Override
    public IGuiHelper getGuiHelper() {
        return this;
    }

    @Override
    public IDrawable createDrawable(ResourceLocation resourceLocation, int u, int v, int width, int height) {
        return new Drawable(resourceLocation, u, v, width, height, null);
    }

    @Override
    public <V> IDrawable createDrawableIngredient(IIngredientType<V> type, V ingredient) {
        return new Drawable(null, 0, 0, 16, 16, ingredient);
    }

    @Override
    public <T> void addRecipes(RecipeType<T> recipeType, List<T> recipesToAdd) {
        recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(recipesToAdd);
    }

    @Override
    public void addItemStackInfo(List<ItemStack> ingredients, Component... descriptionComponents) {
        itemInfo.put(List.copyOf(ingredients), Arrays.asList(descriptionComponents));
    }

    @Override
    public void addRecipeCatalyst(ItemStack ingredient, RecipeType<?>... recipeTypes) {
        for (RecipeType<?> t : recipeTypes) catalysts.computeIfAbsent(t, k -> new ArrayList<>()).add(ingredient);
    }

    @Override
    public IRecipesGui getRecipesGui() {
        return this;
    }

    @Override
    public IBookmarkOverlay getBookmarkOverlay() {
        return this;
    }

    @Override
    public IIngredientListOverlay getIngredientListOverlay() {
        return this;
    }

    @Override
    public <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> ingredientType) {
        return Optional.empty();
    }

    @Override
    public Optional<ITypedIngredient<?>> getIngredientUnderMouse() {
        return Optional.empty();
    }

    @Override
    public ItemStack getItemStackUnderMouse() {
        return ItemStack.f_41583_;
    }
}
