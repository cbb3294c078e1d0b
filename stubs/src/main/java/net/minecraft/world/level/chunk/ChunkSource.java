// Stand-in for Minecraft's ChunkSource: where a level gets its chunks.
package net.minecraft.world.level.chunk;

public abstract class ChunkSource {
    /** getChunk(int, int, ChunkStatus, boolean) */
    public abstract ChunkAccess m_7587_(int chunkX, int chunkZ, ChunkStatus status, boolean load);

    /** getChunk(int, int, boolean) */
    public LevelChunk m_62227_(int chunkX, int chunkZ, boolean load) {
        return (LevelChunk) m_7587_(chunkX, chunkZ, ChunkStatus.f_62314_, load);
    }
}
