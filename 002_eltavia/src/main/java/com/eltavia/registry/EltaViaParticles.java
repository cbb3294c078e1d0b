package com.eltavia.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Custom particle types for EltaVia.
 */
public class EltaViaParticles {
    /**
     * Ids land under "eltavia". The false argument leaves each type subject to the client's
     * particle setting, so these particles may be thinned or hidden when players lower that
     * setting.
     */
    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "eltavia");

    /** Muzzle flash. */
    public static final RegistryObject<SimpleParticleType> MUZZLE_FLASH =
            PARTICLES.register("muzzle_flash", () -> new SimpleParticleType(false));

    /** Spark at the point of impact. */
    public static final RegistryObject<SimpleParticleType> IMPACT_SPARK =
            PARTICLES.register("impact_spark", () -> new SimpleParticleType(false));

    /** Thruster trail. */
    public static final RegistryObject<SimpleParticleType> THRUSTER_TRAIL =
            PARTICLES.register("thruster_trail", () -> new SimpleParticleType(false));
}
