package dev.renrorio.forge.mixin;

import com.llamalad7.mixinextras.injector.ModifyReturnValue;

import dev.renrorio.core.engine.LightmapWriter;
import dev.renrorio.forge.RenroRioForge;

import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Modulates the per-entity packed light returned by
 * {@code getPackedLightCoords} by the dynamic-light contribution at the
 * entity's position.
 */
@Mixin(EntityRenderDispatcher.class)
public abstract class EntityRenderDispatcherMixin {

    @ModifyReturnValue(
            method = "getPackedLightCoords(Lnet/minecraft/world/entity/Entity;F)I",
            at = @At("RETURN")
    )
    private int renrorio$modulateEntityLight(int original, Entity entity, float partialTick) {
        // Block light sits in bits 4 to 7 of the packed value; e.g. 0xA0 gives 10.
        int vanillaBlock = (original >> 4) & 0xF;

        // Already at full vanilla block light; nothing to add.
        if (vanillaBlock == 0xF) return original;

        BlockPos pos = entity.m_20183_();
        // The engine gets the vanilla level so it returns only light above it; zero or less leaves
        // the packed value unchanged.
        double luminance = RenroRioForge.get().engine()
                .queryLuminanceAbove(pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), vanillaBlock);
        if (luminance <= 0.0) return original;

        return LightmapWriter.apply(original, luminance);
    }
}
