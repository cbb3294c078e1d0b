package com.eltavia.mixin;

import com.gregtechceu.gtceu.common.machine.multiblock.electric.research.HPCAMachine;
import com.eltavia.EltaViaMod;
import com.eltavia.integration.gtceu.GTCEuIntegration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into GTCEu's {@link HPCAMachine} to hook structure formation/invalidation.
 *
 * <p>On the server, formation and invalidation are reported to {@link GTCEuIntegration}
 * with the machine's position.</p>
 */
@Mixin(value = HPCAMachine.class, remap = false)
public abstract class MixinHPCAMachine {

    /**
     * Primary hook: fire when the multiblock structure is validated and formed.
     */
    @Inject(method = "formStructure", at = @At("TAIL"))
    private void eltavia$onFormed(String structureName, CallbackInfo ci) {
        // Runs at TAIL, so formation is reported only after GTCEu's formStructure body completes;
        // exceptions are logged at debug and swallowed so integration errors never break forming.
        try {
            HPCAMachine self = (HPCAMachine)(Object)this;
            // Only a ServerLevel is reported; client-side copies of the machine are skipped.
            if (self.m_58904_() instanceof ServerLevel sl) {
                BlockPos pos = self.m_58899_();
                GTCEuIntegration.onComputationProviderFormed(sl, pos);
            }
        } catch (Exception e) {
            EltaViaMod.LOGGER.debug("[EltaVia:Mixin] HPCAMachine formStructure hook error: {}", e.getMessage());
        }
    }

    /**
     * Hook: fire when structure is invalidated (broken).
     */
    @Inject(method = "invalidateStructure", at = @At("HEAD"))
    private void eltavia$onInvalid(String structureName, CallbackInfo ci) {
        // Runs at HEAD, so the invalidation is reported before GTCEu's own invalidation code runs.
        try {
            HPCAMachine self = (HPCAMachine)(Object)this;
            if (self.m_58904_() instanceof ServerLevel sl) {
                BlockPos pos = self.m_58899_();
                GTCEuIntegration.onComputationProviderInvalidated(sl, pos);
            }
        } catch (Exception e) {
            EltaViaMod.LOGGER.debug("[EltaVia:Mixin] HPCAMachine invalidateStructure hook error: {}", e.getMessage());
        }
    }
}
