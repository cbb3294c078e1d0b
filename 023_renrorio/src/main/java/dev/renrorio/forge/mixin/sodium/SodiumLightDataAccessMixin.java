package dev.renrorio.forge.mixin.sodium;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.renrorio.core.engine.spatial.SpatialIndex;
import dev.renrorio.forge.client.LiveSnapshot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Patches Sodium's {@code LightDataAccess#compute}, which chunk meshing
 * uses to sample the packed light word per position.
 *
 * <p>Strategy: rather than blindly adding the dynamic value to the
 * returned word (which would also lift sky-light and double-up with
 * vanilla block-light), we replace only the block-light nibble
 * (low 4 bits) and only when our value exceeds the vanilla nibble.
 * All higher bits are preserved untouched.
 */
@Pseudo
@Mixin(targets = "me.jellysquid.mods.sodium.client.model.light.data.LightDataAccess", remap = false)
public abstract class SodiumLightDataAccessMixin {

    @ModifyReturnValue(
        method = "compute(III)I",
        at = @At("RETURN"),
        remap = false,
        require = 0)
    private int renrorio$boostComputedWord(int word, int x, int y, int z) {
        // The block-light level sits in the low 4 bits of the packed word; all higher bits pass
        // through unchanged.
        int vanillaBlock = word & 0xF;
        // Block light is already at the 15 maximum, so no dynamic value can exceed it and the
        // snapshot is never consulted.
        if (vanillaBlock == 15) return word;
        SpatialIndex snap = LiveSnapshot.CURRENT;
        if (!snap.mayAffect(x, y, z)) return word;
        double luminance = snap.queryLuminanceAbove(x, y, z, vanillaBlock);
        if (luminance <= 0) return word;
        // Rounded to the nearest level, e.g. 7.5 gives 8 and 7.4 gives 7, then capped at 15.
        int dyn = (int) Math.round(luminance);
        if (dyn > 15) dyn = 15;
        if (dyn <= vanillaBlock) return word;
        // A value not above vanilla is never written. Example: word 0xF3 with dyn 9 becomes 0xF9.
        return (word & ~0xF) | dyn;
    }
}
