// Stand-in for Minecraft's ChunkGenerator: what fills new chunks of a dimension. The host does not generate chunks;
// the stages are here for generators that the mods write.
package net.minecraft.world.level.chunk;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

import com.mojang.serialization.Codec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public abstract class ChunkGenerator {
    /** biomeSource */
    protected final BiomeSource f_62137_;

    public ChunkGenerator(BiomeSource biomeSource) {
        this.f_62137_ = biomeSource;
    }

    /** getBiomeSource() */
    public BiomeSource m_62218_() {
        return f_62137_;
    }

    /** codec() */
    protected abstract Codec<? extends ChunkGenerator> m_6909_();

    /** fillFromNoise(Executor, Blender, RandomState, StructureManager, ChunkAccess) */
    public abstract CompletableFuture<ChunkAccess> m_213974_(Executor executor, Blender blender, RandomState randomState, StructureManager structures, ChunkAccess chunk);

    /** buildSurface(WorldGenRegion, StructureManager, RandomState, ChunkAccess) */
    public abstract void m_214194_(WorldGenRegion region, StructureManager structures, RandomState randomState, ChunkAccess chunk);

    /** applyCarvers(WorldGenRegion, long, RandomState, BiomeManager, StructureManager, ChunkAccess, GenerationStep.Carving) */
    public abstract void m_213679_(WorldGenRegion region, long seed, RandomState randomState, BiomeManager biomes, StructureManager structures, ChunkAccess chunk, GenerationStep.Carving step);

    /** spawnOriginalMobs(WorldGenRegion) */
    public abstract void m_6929_(WorldGenRegion region);

    /** applyBiomeDecoration(WorldGenLevel, ChunkAccess, StructureManager) */
    public void m_213609_(WorldGenLevel level, ChunkAccess chunk, StructureManager structures) {
    }

    /** getGenDepth() */
    public abstract int m_6331_();

    /** getSeaLevel() */
    public abstract int m_6337_();

    /** getMinY() */
    public abstract int m_142062_();

    /** getBaseHeight(int, int, Heightmap.Types, LevelHeightAccessor, RandomState) */
    public abstract int m_214096_(int x, int z, Heightmap.Types type, LevelHeightAccessor level, RandomState randomState);

    /** getBaseColumn(int, int, LevelHeightAccessor, RandomState) */
    public abstract NoiseColumn m_214184_(int x, int z, LevelHeightAccessor level, RandomState randomState);

    /** addDebugScreenInfo(List, RandomState, BlockPos) */
    public abstract void m_213600_(List<String> info, RandomState randomState, BlockPos pos);
}
