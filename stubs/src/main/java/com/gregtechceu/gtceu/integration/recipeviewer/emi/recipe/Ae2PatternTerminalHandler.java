// Stand-in for GTCEu's Ae2PatternTerminalHandler: turns an EMI recipe's inputs into the stacks of an AE2 processing pattern.
package com.gregtechceu.gtceu.integration.recipeviewer.emi.recipe;

import java.util.ArrayList;
import java.util.List;

import appeng.api.stacks.GenericStack;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

public class Ae2PatternTerminalHandler {
    /** One entry per input ingredient: the stacks it accepts (items only), in order. */
    public static List<List<GenericStack>> ofInputs(EmiRecipe emiRecipe) {
        List<List<GenericStack>> out = new ArrayList<>();
        for (EmiIngredient ingredient : emiRecipe.getInputs()) {
            List<GenericStack> options = new ArrayList<>();
            for (EmiStack stack : ingredient.getEmiStacks()) {
                GenericStack g = GenericStack.fromItemStack(stack.getItemStack());
                if (g != null) options.add(g);
            }
            if (!options.isEmpty()) out.add(options);
        }
        return out;
    }
}
