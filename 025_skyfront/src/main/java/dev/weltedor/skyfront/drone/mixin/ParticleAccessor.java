/*
 * Mixin accessor over Particle's rCol, gCol and bCol fields, which it can read and write, and its
 * age and lifetime, which it can only read. Callers cast a particle to this interface, as
 * SingleQuadParticleMixin does to swap colours around rendering.
 */
package dev.weltedor.skyfront.drone.mixin;

import net.minecraft.client.particle.Particle;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Reads and writes a particle's colour, and reads its age and lifetime.
 */
@Mixin(Particle.class)
public interface ParticleAccessor {
    @Accessor("rCol")
    float sfw$getRed();

    @Accessor("rCol")
    void sfw$setRed(float v);

    @Accessor("gCol")
    float sfw$getGreen();

    @Accessor("gCol")
    void sfw$setGreen(float v);

    @Accessor("bCol")
    float sfw$getBlue();

    @Accessor("bCol")
    void sfw$setBlue(float v);

    @Accessor("age")
    int sfw$getAge();

    @Accessor("lifetime")
    int sfw$getLifetime();
}
