/*
 * Runs while AE2 encodes a processing pattern. When an input is a programmed circuit with a tag,
 * its Configuration value is read, every circuit is removed from the inputs, and the callback's
 * return value is replaced with a programmable processing pattern that carries that configuration.
 * Without such a circuit no return value is set, and AE2's own encoding runs on the untouched
 * inputs.
 */
package com.fendevio.appliedGreg.mixinHooks.ae2;

import appeng.api.stacks.AEItemKey;
import appeng.api.stacks.GenericStack;

import com.fendevio.appliedGreg.crafting.pattern.ProgrammableProcessingPatternItem;
import com.fendevio.appliedGreg.definitions.AGItems;
import com.gregtechceu.gtceu.common.data.GTItems;

import java.util.ArrayList;
import java.util.Arrays;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

public class PatternDetailsHelperMixinHooks {

    public static void encodeProcessingPattern(GenericStack[] in, GenericStack[] out, CallbackInfoReturnable<ItemStack> cir) {
        // -1 means no configuration was found, which later leaves the normal encoding in place.
        int configuration = -1;

        for (var genericStack : in) {
            // Null slots and non-item keys such as fluids are skipped.
            if (genericStack == null || !(genericStack.what() instanceof AEItemKey itemKey)) continue;
            if (itemKey.getItem() == GTItems.PROGRAMMED_CIRCUIT.m_5456_()) {
                // Only the first circuit is read, and the loop stops there even if that circuit
                // has no tag.
                if (itemKey.getTag() != null) configuration = itemKey.getTag().m_128451_("Configuration");
                break;
            }
        }

        // Programmed circuits are dropped from the inputs; their configuration is encoded into the pattern instead
        var genericStacks = new ArrayList<>(Arrays.asList(in));
        // Every circuit is removed, not only the first; null entries stay in the list.
        genericStacks.removeIf(
                (entry) -> {
                    if (entry != null && entry.what() instanceof AEItemKey itemKey) {
                        if (itemKey.getItem() == GTItems.PROGRAMMED_CIRCUIT.m_5456_()) {
                            return true;
                        }
                    }
                    return false;
                }
        );

        // A circuit without a tag leaves the value at -1, so the pattern is encoded normally with
        // the circuit still among its inputs.
        if (configuration >= 0) {
            cir.setReturnValue(((ProgrammableProcessingPatternItem) AGItems.PROGRAMMABLE_PROCESSING_PATTERN.get()).encode(genericStacks.toArray(new GenericStack[0]), out, configuration));
        }
    }
}
