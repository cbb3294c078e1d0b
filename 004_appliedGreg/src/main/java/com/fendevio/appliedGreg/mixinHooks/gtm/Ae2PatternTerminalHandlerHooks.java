/*
 * Adds each programmed circuit found among an EMI recipe's catalysts as its own one-stack input
 * slot, so pattern terminal transfers include the circuit. Recipes without catalysts return the
 * given list unchanged.
 */
package com.fendevio.appliedGreg.mixinHooks.gtm;

import appeng.api.stacks.GenericStack;

import com.gregtechceu.gtceu.common.data.GTItems;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import java.util.ArrayList;
import java.util.List;

public class Ae2PatternTerminalHandlerHooks {

    public static List<List<GenericStack>> modifyInputs(EmiRecipe emiRecipe, List<List<GenericStack>> old) {

        if (emiRecipe.getCatalysts().isEmpty()) return old;

        // The copy leaves the caller's list unchanged.
        var newList = new ArrayList<>(old);

        for (EmiIngredient catalyst : emiRecipe.getCatalysts()) {
            for (EmiStack emiStack : catalyst.getEmiStacks()) {
                if (emiStack.getItemStack().m_41720_() == GTItems.PROGRAMMED_CIRCUIT.m_5456_()) {
                    var genericStack = GenericStack.fromItemStack(emiStack.getItemStack());
                    // A circuit that cannot become a GenericStack is skipped.
                    if (genericStack == null) continue;
                    newList.add(List.of(genericStack));
                }
            }
        }

        // Stream.toList returns an unmodifiable list.
        return newList.stream().toList();
    }
}
