// Stand-in for JEI's IIngredientListOverlay: the ingredient list beside screens.
package mezz.jei.api.runtime;

import java.util.Optional;

import mezz.jei.api.ingredients.ITypedIngredient;

public interface IIngredientListOverlay {
    Optional<ITypedIngredient<?>> getIngredientUnderMouse();
}
