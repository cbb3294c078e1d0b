/*
 * Wraps the getBrightness call that Flywheel light volumes make while copying block or light data
 * for a box, and returns the greater of the vanilla value and the LiveSnapshot.CURRENT dynamic
 * light. Only block-layer values below 15 read from a ClientLevel can be raised; other getters,
 * layers and full values keep the vanilla result. require = 0 makes the wrap optional when the
 * targets are missing.
 */
package dev.renrorio.forge.mixin.flywheel;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import dev.renrorio.core.engine.spatial.SpatialIndex;
import dev.renrorio.forge.client.LiveSnapshot;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.LightLayer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Raises the block light copied into Flywheel light volumes to the
 * dynamic-light level. {@code @Pseudo} keeps Flywheel a soft dependency.
 */
@Pseudo
@Mixin(targets = "com.jozufozu.flywheel.light.LightVolume", remap = false)
public abstract class FlywheelLightVolumeMixin {

    @WrapOperation(method = {
            "copyBlock(Lcom/jozufozu/flywheel/util/box/ImmutableBox;)V",
            "copyLight(Lcom/jozufozu/flywheel/util/box/ImmutableBox;)V"
    }, at = @At(value = "INVOKE",
            target = "Lnet/minecraft/world/level/BlockAndTintGetter;getBrightness(Lnet/minecraft/world/level/LightLayer;Lnet/minecraft/core/BlockPos;)I",
            remap = true),
       remap = false, require = 0)
    private int renrorio$boostVolumeLight(BlockAndTintGetter level, LightLayer layer, BlockPos pos, Operation<Integer> original) {
        int vanilla = original.call(level, layer, pos);
        if (layer != LightLayer.BLOCK || vanilla >= 15) return vanilla;
        // The wrapped getter can be any BlockAndTintGetter; only a ClientLevel gets the boost.
        if (!(level instanceof ClientLevel)) return vanilla;

        // Live snapshot, as in FlywheelInstanceRelightMixin.
        SpatialIndex snap = LiveSnapshot.CURRENT;
        int x = pos.m_123341_(), y = pos.m_123342_(), z = pos.m_123343_();
        // A position mayAffect rejects returns the vanilla value without a luminance query.
        if (!snap.mayAffect(x, y, z)) return vanilla;

        double luminance = snap.queryLuminanceAbove(x, y, z, vanilla);
        if (luminance <= 0.0) return vanilla;
        // With vanilla 0, luminance 3.5 rounds to 4 and is returned, while 0.4 rounds to 0, not
        // above vanilla, so 0 is kept.
        int dyn = (int) Math.round(luminance);
        if (dyn > 15) dyn = 15;
        if (dyn > vanilla) return dyn;
        return vanilla;
    }
}
