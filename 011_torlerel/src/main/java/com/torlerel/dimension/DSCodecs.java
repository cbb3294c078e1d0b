/*
 * Creates two deferred registers under the "deepspace" namespace, one for chunk-generator codecs
 * and one for biome-source codecs, and enters the asteroid generator codec and the space biome
 * source codec into them. The suppliers run only when the registers fire, so each CODEC field is
 * read then and not when this class loads.
 */
package com.torlerel.dimension;

import com.mojang.serialization.Codec;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Hosts the Codec registrations required for custom chunk generators
 * and biome sources.
 */
public final class DSCodecs {

    private DSCodecs() {}

    public static final DeferredRegister<Codec<? extends ChunkGenerator>> CHUNK_GENERATORS =
            DeferredRegister.create(Registries.f_256783_, "deepspace");

    public static final DeferredRegister<Codec<? extends BiomeSource>> BIOME_SOURCES =
            DeferredRegister.create(Registries.f_256826_, "deepspace");

    public static final RegistryObject<Codec<? extends ChunkGenerator>> ASTEROID_GENERATOR =
            CHUNK_GENERATORS.register("asteroid_generator", () -> DeepSpaceChunkGenerator.CODEC);

    public static final RegistryObject<Codec<? extends BiomeSource>> SPACE_BIOME_SOURCE =
            BIOME_SOURCES.register("space_biome_source", () -> SpaceBiomeSource.CODEC);

    /**
     * Must be called with the mod event bus, or neither entry is ever added to its registry.
     */
    public static void register(IEventBus modBus) {
        CHUNK_GENERATORS.register(modBus);
        BIOME_SOURCES.register(modBus);
    }
}
