/*
 * Applies the same once-per-time-value rule to RecipeLogic.handleRecipeWorking. The first call for
 * each value of m_46467_ does the normal recipe work, and later calls at that value only add 1 to
 * progress when that first call left the status WORKING, then return early. Calls where the level
 * is null or m_5776_ is true pass through and record nothing.
 */
package dev.tellalio.tiabgtmcompat.mixin;

import com.gregtechceu.gtceu.api.machine.MetaMachine;
import com.gregtechceu.gtceu.api.machine.trait.recipe.RecipeLogic;

import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = RecipeLogic.class, remap = false)
public class MixinRecipeLogic {

    @Unique
    private long tiab_lastEnergyTick = -1L;

    /**
     * Read only on repeat calls, and false until a full call ends WORKING.
     */
    @Unique
    private boolean tiab_lastTickSucceeded = false;

    // Extra ticks within the same game tick only advance progress, skipping the regular recipe handling.
    @Inject(method = "handleRecipeWorking", at = @At("HEAD"), cancellable = true)
    private void tiab_onHandleRecipeWorking(CallbackInfo ci) {
        RecipeLogic self = (RecipeLogic) (Object) this;
        MetaMachine meta = self.getMachine();

        Level level = meta.m_58904_();
        if (level == null || level.m_5776_()) {
            return;
        }

        if (level.m_46467_() == tiab_lastEnergyTick) {
            // There is no duration check here, unlike the cleanroom hook; e.g. three calls at time
            // 100 after a WORKING first call raise progress by 2.
            if (tiab_lastTickSucceeded) {
                self.setProgress(self.getProgress() + 1);
            }
            ci.cancel();
        }
    }

    @Inject(method = "handleRecipeWorking", at = @At("RETURN"))
    private void tiab_afterHandleRecipeWorking(CallbackInfo ci) {
        RecipeLogic self = (RecipeLogic) (Object) this;
        MetaMachine meta = self.getMachine();

        Level level = meta.m_58904_();
        if (level == null || level.m_5776_()) {
            return;
        }

        tiab_lastEnergyTick = level.m_46467_();
        tiab_lastTickSucceeded = self.getStatus() == RecipeLogic.Status.WORKING;
    }
}
