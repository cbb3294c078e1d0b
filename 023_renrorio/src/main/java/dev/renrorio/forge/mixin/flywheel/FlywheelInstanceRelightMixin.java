/*
 * Wraps the getBrightness call inside two Flywheel instance relight methods and returns the higher
 * of the vanilla value and the dynamic light read from LiveSnapshot.CURRENT. Only block-layer
 * reads below 15 on a ClientLevel can change; all other reads pass through untouched. With require
 * = 0 nothing is applied when the target methods are absent.
 */
package dev.renrorio.forge.mixin.flywheel;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.renrorio.core.engine.spatial.SpatialIndex;
import dev.renrorio.forge.client.LiveSnapshot;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LightLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Raises the block light Flywheel instances read during relight to the
 * dynamic-light level. {@code @Pseudo} keeps Flywheel a soft dependency.
 */
@Pseudo
@Mixin(targets = "com.jozufozu.flywheel.backend.instancing.AbstractInstance", remap = false)
public abstract class FlywheelInstanceRelightMixin {

    @WrapOperation(method = {
            "relight(Lnet/minecraft/core/BlockPos;[Lcom/jozufozu/flywheel/core/materials/FlatLit;)V",
            "relight(Lnet/minecraft/core/BlockPos;Ljava/util/stream/Stream;)V"
    }, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/Level;getBrightness(Lnet/minecraft/world/level/LightLayer;Lnet/minecraft/core/BlockPos;)I",
            remap = true),
       remap = false, require = 0)
    private int renrorio$boostInstanceLight(Level level, LightLayer layer, BlockPos pos, Operation<Integer> original) {
        // The wrapped call always runs; its result is both the fallback and the threshold handed
        // to the luminance query.
        int vanilla = original.call(level, layer, pos);
        if (layer != LightLayer.BLOCK || vanilla >= 15) return vanilla;
        if (!(level instanceof ClientLevel)) return vanilla;

        // Live snapshot, not the engine.
        SpatialIndex snap = LiveSnapshot.CURRENT;
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        // Positions that mayAffect rejects return the vanilla value without querying luminance.
        if (!snap.mayAffect(x, y, z)) return vanilla;

        double luminance = snap.queryLuminanceAbove(x, y, z, vanilla);
        if (luminance <= 0.0) return vanilla;
        // With vanilla 6, luminance 8.4 rounds to 8 and is returned; 6.4 rounds to 6, which is not
        // above 6, so vanilla stays; 17.2 is clamped to 15.
        int dyn = (int) Math.round(luminance);
        if (dyn > 15) dyn = 15;
        if (dyn > vanilla) return dyn;
        return vanilla;
    }
}
