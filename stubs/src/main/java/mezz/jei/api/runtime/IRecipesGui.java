// Stand-in for JEI's IRecipesGui: the recipe screen; nothing is on screen here, so nothing is under the mouse.
package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.ingredients.IIngredientType;

public interface IRecipesGui {
    <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> ingredientType);
}
