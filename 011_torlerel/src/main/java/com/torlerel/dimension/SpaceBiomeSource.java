/*
 * Returns one biome holder for every position, whatever the coordinates or climate sampler, and
 * reports it as the only possible biome. The holder is read and written through CODEC under the
 * key "biome". VOID_BIOME_KEY names the vanilla void biome for lookup elsewhere and is not used
 * within this class.
 */
package com.torlerel.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.stream.Stream;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Climate;

/**
 * Biome source for the Deep Space dimension.
 * Wraps a single biome and returns it for every position.
 */
public class SpaceBiomeSource extends BiomeSource {

    /** Key of the vanilla "the_void" biome. */
    public static final ResourceKey<Biome> VOID_BIOME_KEY =
            ResourceKey.m_135785_(Registries.f_256952_,
                    new ResourceLocation("minecraft", "the_void"));

    public static final Codec<SpaceBiomeSource> CODEC =
            RecordCodecBuilder.create(inst -> inst.group(
                    Biome.f_47431_.fieldOf("biome")
                            .forGetter(s -> s.biome)
            ).apply(inst, SpaceBiomeSource::new));

    /**
     * Never reassigned; the possible-biomes stream and each lookup both return this same holder.
     */
    private final Holder<Biome> biome;

    public SpaceBiomeSource(Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    protected Codec<? extends BiomeSource> m_5820_() { return CODEC; }

    @Override
    protected Stream<Holder<Biome>> m_274359_() {
        return Stream.of(biome);
    }

    @Override
    public Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler) {
        return biome;
    }
}
