// Stand-in for Minecraft's LevelReader: a readable level (chunks, heights, side).
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;

/**
 * Its default methods work as the game's do: a block's chunk is its x and z shifted right by four,
 * so x = -1 lies in chunk -1 and x = 16 in chunk 1.
 */
public interface LevelReader extends BlockAndTintGetter {
    /** getChunk(int, int) */
    ChunkAccess m_6325_(int chunkX, int chunkZ);

    /** hasChunk(int, int) */
    boolean m_7232_(int chunkX, int chunkZ);

    /** getHeight(Heightmap.Types, int, int) */
    int m_6924_(Heightmap.Types type, int x, int z);

    /** isClientSide() */
    boolean m_5776_();

    /** dimensionType() */
    DimensionType m_6042_();

    /** registryAccess() */
    RegistryAccess m_9598_();

    /** holderLookup(ResourceKey) */
    default <T> HolderLookup<T> m_246945_(ResourceKey<? extends Registry<? extends T>> registry) {
        return m_9598_().m_255025_(registry);
    }

    /** hasChunkAt(BlockPos) */
    default boolean m_46749_(BlockPos pos) {
        return m_7232_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** getHeightmapPos(Heightmap.Types, BlockPos) */
    default BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

}
