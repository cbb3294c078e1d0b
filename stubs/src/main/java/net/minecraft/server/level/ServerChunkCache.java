// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source; chunks never unload here, so tickets only
// need to be accepted.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    /** chunkMap */
    public final ChunkMap f_8325_ = new ChunkMap();
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** getChunkNow(int, int): every chunk is loaded here */
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.m_6325_(chunkX, chunkZ);
    }

    @Override
    public ChunkAccess m_7587_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return m_7131_(chunkX, chunkZ);
    }

    /** getLightEngine() */
    public ThreadedLevelLightEngine m_7827_() {
        return lightEngine;
    }

    /** addRegionTicket(TicketType, ChunkPos, int, T) */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
    }
}
