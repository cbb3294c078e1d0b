/*
 * Lets the cleanroom's serverTick run in full only once per value of the level's m_46467_ and
 * turns any further call at that same value into a bare progress step. The RETURN hook records
 * that value and whether the status ended as WORKING, and the HEAD hook checks that record on the
 * next call.
 */
package dev.tellalio.tiabgtmcompat.mixin;

import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;
import com.gregtechceu.gtceu.common.machine.trait.CleanroomLogic;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = CleanroomLogic.class, remap = false)
public class MixinCleanroomLogic {

    /**
     * Starts at -1, so a first call at a game time such as 0 or 100 does not match and runs in
     * full.
     */
    @Unique
    private long tiab_lastCleanEnergyTick = -1L;

    @Unique
    private boolean tiab_cleanroomLastSucceeded = false;

    // Extra ticks within the same game tick only advance progress, skipping the regular tick logic.
    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true)
    private void tiab_onCleanroomTick(CallbackInfo ci) {
        CleanroomLogic self = (CleanroomLogic) (Object) this;
        Level level = self.getMachine().m_58904_();
        if (level == null || level.m_5776_()) {
            return;
        }

        if (level.m_46467_() == tiab_lastCleanEnergyTick) {
            // The duration check keeps progress still when no run is set; e.g. a WORKING full call
            // at 100 followed by a repeat call at 100 adds 1.
            if (tiab_cleanroomLastSucceeded && self.getDuration() > 0) {
                self.setProgress(self.getProgress() + 1);
            }
            ci.cancel();
        }
    }

    @Inject(method = "serverTick", at = @At("RETURN"))
    private void tiab_afterCleanroomTick(CallbackInfo ci) {
        CleanroomLogic self = (CleanroomLogic) (Object) this;
        Level level = self.getMachine().m_58904_();
        if (level == null || level.m_5776_()) {
            return;
        }

        // Cancelled calls skip this hook, so the record keeps the full call's outcome for the rest
        // of that time value.
        tiab_lastCleanEnergyTick = level.m_46467_();
        tiab_cleanroomLastSucceeded = self.getStatus() == RecipeLogic.Status.WORKING;
    }
}
