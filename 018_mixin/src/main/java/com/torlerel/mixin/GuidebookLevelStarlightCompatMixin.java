package com.torlerel.mixin;

import ca.spottedleaf.starlight.common.world.ExtendedWorld;

import guideme.scene.level.GuidebookLevel;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Implements {@link ExtendedWorld} directly on {@link GuidebookLevel}.
 *
 * <p>The immediate chunk accessors required by {@link ExtendedWorld} are answered by
 * the level's own chunk source, without loading any chunks.
 */
@Mixin(GuidebookLevel.class)
public abstract class GuidebookLevelStarlightCompatMixin implements ExtendedWorld {

    @Override
    public LevelChunk getChunkAtImmediately(int chunkX, int chunkZ) {
        // The cast goes through Object because the mixin class is not a GuidebookLevel at compile
        // time.
        return ((GuidebookLevel) (Object) this).m_7726_()
                .m_62227_(chunkX, chunkZ, false);
    }

    /**
     * The f_62314_ and false arguments must stay the same as in the SchemaLevel copy, so both
     * levels answer alike.
     */
    @Override
    public ChunkAccess getAnyChunkImmediately(int chunkX, int chunkZ) {
        return ((GuidebookLevel) (Object) this).m_7726_()
                .m_7587_(chunkX, chunkZ, ChunkStatus.f_62314_, false);
    }
}
