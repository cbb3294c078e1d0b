/*
 * Hooks AE2's pattern provider just before pushPattern sends its stacks out. For patterns that
 * carry an encoded configuration, it finds the GregTech machine one block away in the provider's
 * send direction and sets that machine's programmed circuit slot to the configuration, so the
 * circuit matches the pattern before the inputs arrive. Other patterns, missing levels and
 * neighbours without a circuit slot are left alone.
 */
package com.fendevio.appliedGreg.mixins.ae2;

import appeng.api.crafting.IPatternDetails;
import appeng.api.stacks.KeyCounter;
import appeng.helpers.patternprovider.PatternProviderLogic;
import appeng.helpers.patternprovider.PatternProviderLogicHost;

import com.fendevio.appliedGreg.crafting.pattern.AEEncodeAbleProcessingPattern;
import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.common.machine.trait.ProgrammableCircuitSlotTrait;

import net.minecraft.core.Direction;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = PatternProviderLogic.class, remap = false)
public class PatternProviderLogicMixin {
    /**
     * The shadowed fields read the provider's host and its current send direction.
     */
    @Shadow @Final private PatternProviderLogicHost host;
    @Shadow private Direction sendDirection;

    // Sets the target machine's programmed circuit to the pattern's configuration before the inputs are sent
    @Inject(method = "pushPattern", at = @At(value = "INVOKE", target = "Lappeng/helpers/patternprovider/PatternProviderLogic;sendStacksOut()Z"))
    private void onSendStacksOut(IPatternDetails patternDetails, KeyCounter[] inputHolder,CallbackInfoReturnable<Boolean> cir) {
        // Patterns without an encoded configuration pass through untouched.
        if (patternDetails instanceof AEEncodeAbleProcessingPattern processingPattern) {
            var provider = host.getBlockEntity();

            // The target is the block adjacent to the provider in the current send direction.
            var relative = provider.m_58899_().m_121945_(sendDirection);
            var level = provider.m_58904_();

            if (level != null) {
                var machine = MetaMachine.getMachine(level, relative);
                // A neighbour that is not a GregTech machine, or a machine without a circuit slot,
                // is left as it is.
                if (machine != null) {
                    var circuit = machine.getTrait(ProgrammableCircuitSlotTrait.class);
                    if (circuit != null) {
                        circuit.setCurrentCircuit(processingPattern.getConfiguration());
                    }
                }
            }
        }
    }
}
