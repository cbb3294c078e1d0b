package com.fendevio.appliedGreg.mixins.ae2;

import appeng.api.crafting.PatternDetailsHelper;
import appeng.api.stacks.GenericStack;

import com.fendevio.appliedGreg.mixinHooks.ae2.PatternDetailsHelperMixinHooks;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PatternDetailsHelper.class, remap = false)
public class PatternDetailsHelperMixin {

    // A processing pattern with a programmed circuit among its inputs is encoded as a programmable
    // pattern instead; the hook leaves every other pattern to the normal encoding.
    @Inject(method = "encodeProcessingPattern", at = @At("HEAD"), cancellable = true)
    private static void onEncodeProcessingPattern(GenericStack[] sparseInputs, GenericStack[] sparseOutputs, CallbackInfoReturnable<ItemStack> cir) {
        PatternDetailsHelperMixinHooks.encodeProcessingPattern(sparseInputs, sparseOutputs, cir);
    }
}
