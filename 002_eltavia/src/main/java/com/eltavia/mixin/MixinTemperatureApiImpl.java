package com.eltavia.mixin;

import com.eltavia.oxygen.OxygenDecisionEngine;

import earth.terrarium.adastra.common.systems.TemperatureApiImpl;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Augments Ad Astra's temperature API to return a comfortable temperature
 * when the temperature is extreme and {@link OxygenDecisionEngine} accepts the position.
 *
 * <p>Uses {@code @Inject @At("RETURN")} on {@code getTemperature}.</p>
 */
@Mixin(value = TemperatureApiImpl.class, remap = false, priority = 1100)
public class MixinTemperatureApiImpl {

    /**
     * Ad Astra's own computation always runs; only its returned value may be rewritten.
     */
    @Inject(
        method = "getTemperature(Lnet/minecraft/world/level/Level;Lnet/minecraft/core/BlockPos;)S",
        at = @At("RETURN"),
        cancellable = true,
        remap = false
    )
    private void eltavia_augmentTemperature(Level level, BlockPos pos,
                                               CallbackInfoReturnable<Short> cir) {
        // Only values outside that inclusive range, hot or cold, can be overridden.
        short vanilla = cir.getReturnValue();
        // Temperature already within -50..70: leave it.
        if (vanilla >= -50 && vanilla <= 70) return;
        // Force a comfortable temp only when the oxygen engine accepts this position.
        if (OxygenDecisionEngine.resolve(level, pos, false)) {
            // Both -160 and 400 become 22 when the engine accepts the position; if it refuses, the
            // extreme value stays.
            cir.setReturnValue((short) 22);
        }
    }
}
