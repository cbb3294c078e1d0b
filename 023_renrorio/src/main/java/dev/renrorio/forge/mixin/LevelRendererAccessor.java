/*
 * Reads LevelRenderer's cullingFrustum field through a generated getter; the result is nullable,
 * so callers must check it before use.
 */
package dev.renrorio.forge.mixin;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.culling.Frustum;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

@Mixin(LevelRenderer.class)
public interface LevelRendererAccessor {
    @Accessor("cullingFrustum")
    @Nullable
    public Frustum renrorio$getCullingFrustum();
}
