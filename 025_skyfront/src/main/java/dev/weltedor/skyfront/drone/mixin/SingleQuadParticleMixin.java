package dev.weltedor.skyfront.drone.mixin;

import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.weltedor.skyfront.drone.client.render.ThermalParticles;
import dev.weltedor.skyfront.drone.client.render.ThermalShaders;

import net.minecraft.client.Camera;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.SingleQuadParticle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Marks hot particles for the thermal particle shader: while rendering, the colour carries a
 * marker red, zero green and the heat in blue. The original colour is restored after rendering.
 * Only applies while thermal mode is on and a thermal particle shader exists.
 */
@Mixin(SingleQuadParticle.class)
public abstract class SingleQuadParticleMixin {

    /** Marker red used for mottled particles. */
    @Unique
    private static final float MOTTLED_RED = 0.9882353F;

    /**
     * Set only when the colour was swapped, so the RETURN hook restores exactly the saved values.
     */
    @Unique
    private boolean sfw$marked;

    /**
     * Colour from before the swap.
     */
    @Unique
    private float sfw$red;

    @Unique
    private float sfw$green;

    @Unique
    private float sfw$blue;

    @Inject(method = "render", at = @At("HEAD"))
    private void sfw$markHot(VertexConsumer consumer, Camera camera, float partialTicks, CallbackInfo ci) {
        // Reset first so a flag left from an earlier render cannot restore stale colours.
        sfw$marked = false;
        if (!ThermalShaders.active() || ThermalShaders.particle() == null) {
            return;
        }
        ParticleAccessor self = (ParticleAccessor) this;
        float intensity = ThermalParticles.heat((Particle) (Object) this, self.sfw$getAge(), self.sfw$getLifetime());
        // Zero or negative heat leaves the particle unmarked with its colour unchanged.
        if (intensity <= 0.0F) {
            return;
        }
        sfw$red = self.sfw$getRed();
        sfw$green = self.sfw$getGreen();
        sfw$blue = self.sfw$getBlue();
        self.sfw$setRed(ThermalParticles.mottled((Particle) (Object) this) ? MOTTLED_RED : 1.0F);
        self.sfw$setGreen(0.0F);
        // Floored at 0.03, so a marked particle never has zero blue. E.g. heat 0.01 gives 0.03.
        self.sfw$setBlue(Math.max(0.03F, intensity));
        sfw$marked = true;
    }

    /**
     * Puts the saved colour back, so the swap lasts only for this render call.
     */
    @Inject(method = "render", at = @At("RETURN"))
    private void sfw$unmark(VertexConsumer consumer, Camera camera, float partialTicks, CallbackInfo ci) {
        if (sfw$marked) {
            ParticleAccessor self = (ParticleAccessor) this;
            self.sfw$setRed(sfw$red);
            self.sfw$setGreen(sfw$green);
            self.sfw$setBlue(sfw$blue);
            sfw$marked = false;
        }
    }
}
