/*
 * Declares the mod's five particle types in one Forge DeferredRegister under the "sfw" namespace.
 * Each RegistryObject resolves only after PARTICLES has been registered with the mod event bus and
 * registration has run. DEBRIS passes false to SimpleParticleType, and the other four pass true.
 */
package dev.weltedor.skyfront.particle;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {

    /**
     * Each string passed to register below becomes the path of that type's id within this
     * namespace.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "sfw");

    public static final RegistryObject<SimpleParticleType> DEBRIS =
            PARTICLES.register("debris", () -> new SimpleParticleType(false));

    // Short-lived explosion flash
    public static final RegistryObject<SimpleParticleType> EXPLOSION_FLASH =
            PARTICLES.register("explosion_flash", () -> new SimpleParticleType(true));

    // Glowing embers that leave a faint smoke trail
    public static final RegistryObject<SimpleParticleType> EMBER =
            PARTICLES.register("ember", () -> new SimpleParticleType(true));

    // Heavy dark smoke
    public static final RegistryObject<SimpleParticleType> BLACK_SMOKE =
            PARTICLES.register("black_smoke", () -> new SimpleParticleType(true));

    // Flying shell fragments
    public static final RegistryObject<SimpleParticleType> SHRAPNEL =
            PARTICLES.register("shrapnel", () -> new SimpleParticleType(true));
}
