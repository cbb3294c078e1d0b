/*
 * Lets code test a box, given by its min and max corners, against a Frustum by casting it to this
 * interface.
 */
package dev.renrorio.forge.mixin;

import net.minecraft.client.renderer.culling.Frustum;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Invoker;

@Mixin(Frustum.class)
public interface FrustumInvoker {
    @Invoker("cubeInFrustum")
    public boolean renrorio$cubeInFrustum(double minX, double minY, double minZ, double maxX, double maxY, double maxZ);
}
