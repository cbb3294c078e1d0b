// Stand-in for Minecraft's BiomeSource: what picks the biome of each place in a dimension.
package net.minecraft.world.level.biome;

import java.util.stream.Stream;

import com.mojang.serialization.Codec;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** codec() */
    protected abstract Codec<? extends BiomeSource> m_5820_();

    /** collectPossibleBiomes() */
    protected abstract Stream<Holder<Biome>> m_274359_();

    /** getNoiseBiome(int, int, int, Climate.Sampler) */
    public abstract Holder<Biome> m_203407_(int x, int y, int z, Climate.Sampler sampler);
}
