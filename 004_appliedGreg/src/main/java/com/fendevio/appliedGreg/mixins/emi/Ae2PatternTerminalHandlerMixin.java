/*
 * Intercepts the static ofInputs method of GregTech's AE2 pattern terminal handler as it returns.
 * It passes the recipe and the input stack groups already built for it to
 * Ae2PatternTerminalHandlerHooks, and the hook's result replaces the return value.
 */
package com.fendevio.appliedGreg.mixins.emi;

import appeng.api.stacks.GenericStack;

import com.fendevio.appliedGreg.mixinHooks.gtm.Ae2PatternTerminalHandlerHooks;
import com.gregtechceu.gtceu.integration.recipeviewer.emi.recipe.Ae2PatternTerminalHandler;

import dev.emi.emi.api.recipe.EmiRecipe;

import java.util.List;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = Ae2PatternTerminalHandler.class, remap = false)
public class Ae2PatternTerminalHandlerMixin {

    // Lets the hook rewrite the pattern inputs computed for the recipe.
    @Inject(
            method = "ofInputs",
            at = @At(
                    value = "RETURN"
            ),
            cancellable = true
    )
    private static void modifyInputs(EmiRecipe emiRecipe, CallbackInfoReturnable<List<List<GenericStack>>> cir) {
        // The original logic has already run at this point. Replacing the result needs cancellable
        // set to true.
        cir.setReturnValue(
                Ae2PatternTerminalHandlerHooks.modifyInputs(emiRecipe, cir.getReturnValue())
        );
    }


}
