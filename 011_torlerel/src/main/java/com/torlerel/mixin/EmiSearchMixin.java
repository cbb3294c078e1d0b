/*
 * Cancels EMI searches while its index is rebuilt: bake clears a shared flag on entry and sets it
 * on return, and search goes ahead only when the flag is set and names is non-null.
 */
package com.torlerel.mixin;

import dev.emi.emi.search.EmiSearch;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = EmiSearch.class)
public abstract class EmiSearchMixin {

    @Unique
    private static volatile boolean deepspace$searchReady = false;

    @Inject(method = "bake", at = @At("HEAD"), remap = false)
    private static void deepspace$beginSearchBake(CallbackInfo ci) {
        // If bake throws, the RETURN hook never runs, so searches stay blocked until a later bake
        // completes.
        deepspace$searchReady = false;
    }

    @Inject(method = "bake", at = @At("RETURN"), remap = false)
    private static void deepspace$finishSearchBake(CallbackInfo ci) {
        deepspace$searchReady = true;
    }

    @Inject(method = "search", at = @At("HEAD"), cancellable = true, remap = false)
    private static void deepspace$guardSearch(String query, CallbackInfo ci) {
        if (!deepspace$searchReady || EmiSearch.names == null) {
            ci.cancel();
        }
    }
}
