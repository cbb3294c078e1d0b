/*
 * Lets Starlight use the guidebook's scene level as its extended world by answering both immediate
 * chunk lookups from that level's own chunk source.
 */
package com.torlerel.mixin;

import ca.spottedleaf.starlight.common.world.ExtendedWorld;

import guideme.scene.level.GuidebookLevel;

import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(GuidebookLevel.class)
public abstract class GuidebookLevelStarlightCompatMixin implements ExtendedWorld {
    @Override
    public LevelChunk getChunkAtImmediately(int chunkX, int chunkZ) {
        // The cast through Object is needed because the mixin class isn't declared as a subclass
        // of GuidebookLevel, though at runtime this is that level.
        return ((GuidebookLevel) (Object) this).m_7726_().m_62227_(chunkX, chunkZ, false);
    }

    @Override
    public ChunkAccess getAnyChunkImmediately(int chunkX, int chunkZ) {
        return ((GuidebookLevel) (Object) this).m_7726_().m_7587_(chunkX, chunkZ, ChunkStatus.f_62314_, false);
    }
}
