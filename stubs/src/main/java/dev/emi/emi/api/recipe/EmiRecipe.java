// Stand-in for EMI's EmiRecipe: a recipe as EMI shows it (inputs, catalysts).
package dev.emi.emi.api.recipe;

import java.util.List;

import dev.emi.emi.api.stack.EmiIngredient;

public interface EmiRecipe {
    List<EmiIngredient> getInputs();

    default List<EmiIngredient> getCatalysts() {
        return List.of();
    }
}
