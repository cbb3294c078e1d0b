package com.torlerel.mixin;

import brachy.modularui.drawable.schema.SchemaLevel;

import ca.spottedleaf.starlight.common.world.ExtendedWorld;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Implements {@link ExtendedWorld} on {@link SchemaLevel}.
 *
 * <p>The immediate chunk accessors required by {@link ExtendedWorld} are answered by
 * the level's own chunk source, without loading any chunks, the same way as for
 * {@code GuidebookLevel}.
 */
@Mixin(SchemaLevel.class)
public abstract class SchemaLevelStarlightCompatMixin implements ExtendedWorld {

    public LevelChunk getChunkAtImmediately(int chunkX, int chunkZ) {
        return ((SchemaLevel) (Object) this).m_7726_()
                .m_62227_(chunkX, chunkZ, false);
    }

    /**
     * These are the same f_62314_ and false arguments as in GuidebookLevel, so keep the two mixins
     * in step.
     */
    public ChunkAccess getAnyChunkImmediately(int chunkX, int chunkZ) {
        return ((SchemaLevel) (Object) this).m_7726_()
                .m_7587_(chunkX, chunkZ, ChunkStatus.f_62314_, false);
    }
}
