package com.eltavia.mixin;

import com.gregtechceu.gtceu.common.machine.multiblock.electric.research.NetworkSwitchMachine;
import com.eltavia.EltaViaMod;
import com.eltavia.integration.gtceu.GTCEuIntegration;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin into GTCEu's {@link NetworkSwitchMachine} to hook structure formation/invalidation.
 *
 * <p>On the server, formStructure reports forming and invalidateStructure reports breaking
 * to {@link GTCEuIntegration}.</p>
 */
@Mixin(value = NetworkSwitchMachine.class, remap = false)
public abstract class MixinNetworkSwitchMachine {

    /**
     * Primary hook: fire when the multiblock structure is validated and formed.
     */
    @Inject(method = "formStructure", at = @At("TAIL"))
    private void eltavia$onFormed(String structureName, CallbackInfo ci) {
        // Formation is reported at TAIL, after GTCEu's formStructure body. Errors are logged at
        // debug and swallowed so structure forming always completes.
        try {
            NetworkSwitchMachine self = (NetworkSwitchMachine)(Object)this;
            // Only a ServerLevel is reported; the client-side instance never notifies the
            // integration.
            if (self.m_58904_() instanceof ServerLevel sl) {
                BlockPos pos = self.m_58899_();
                GTCEuIntegration.onComputationProviderFormed(sl, pos);
            }
        } catch (Exception e) {
            EltaViaMod.LOGGER.debug("[EltaVia:Mixin] NetworkSwitchMachine onStructureFormed hook error: {}", e.getMessage());
        }
    }

    /**
     * Hook: fire when structure is invalidated (broken).
     */
    @Inject(method = "invalidateStructure", at = @At("HEAD"))
    private void eltavia$onInvalid(String structureName, CallbackInfo ci) {
        // Runs at HEAD, so the integration hears of the break before GTCEu's invalidation code
        // executes.
        try {
            NetworkSwitchMachine self = (NetworkSwitchMachine)(Object)this;
            if (self.m_58904_() instanceof ServerLevel sl) {
                BlockPos pos = self.m_58899_();
                GTCEuIntegration.onComputationProviderInvalidated(sl, pos);
            }
        } catch (Exception e) {
            EltaViaMod.LOGGER.debug("[EltaVia:Mixin] NetworkSwitchMachine onStructureInvalid hook error: {}", e.getMessage());
        }
    }
}
