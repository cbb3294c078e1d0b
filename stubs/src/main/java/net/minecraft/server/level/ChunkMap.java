// Stand-in for Minecraft's ChunkMap: the server's chunk holder and entity tracker.
package net.minecraft.server.level;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.ChunkPos;

public class ChunkMap {
    /** readChunk(ChunkPos): the chunk's saved region-file data; chunks are not saved in region files here */
    public CompletableFuture<Optional<CompoundTag>> m_223454_(ChunkPos pos) {
        return CompletableFuture.completedFuture(Optional.empty());
    }

    /** isChunkInRange(int, int, int, int, int): whether a chunk is within a view distance of a centre chunk */
    public static boolean m_200878_(int chunkX, int chunkZ, int centreX, int centreZ, int viewDistance) {
        int dx = Math.max(0, Math.abs(chunkX - centreX) - 1);
        int dz = Math.max(0, Math.abs(chunkZ - centreZ) - 1);
        long reach = Math.max(0, viewDistance - 1) + 1L;
        return (long) dx * dx + (long) dz * dz < reach * reach;
    }
}
