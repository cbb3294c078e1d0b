// Stand-in for Minecraft's ServerChunkCache: a server level's chunk source; chunks never unload here, so tickets are
// only kept (each until its type's lifetime runs out) for what asks which tickets hold a chunk.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.ChunkSource;

public class ServerChunkCache extends ChunkSource {
    /** chunkMap */
    public final ChunkMap f_8325_;
    private final ServerLevel level;
    private final ThreadedLevelLightEngine lightEngine = new ThreadedLevelLightEngine();
    /** per ticket (type, centre chunk, distance): the game time it runs out (Long.MAX_VALUE: never) */
    private final Map<List<Object>, Long> tickets = new ConcurrentHashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
        this.f_8325_ = new ChunkMap(level);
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
        long now = level.m_46467_();
        tickets.values().removeIf(until -> until <= now);
        tickets.put(List.of(type, pos, distance), type.timeout() > 0 ? now + type.timeout() : Long.MAX_VALUE);
    }

    /** The live tickets that reach the chunk, as "type@centre distance d". */
    public List<String> tickets(ChunkPos chunk) {
        List<String> out = new ArrayList<>();
        tickets.forEach((key, until) -> {
            ChunkPos centre = (ChunkPos) key.get(1);
            int distance = (Integer) key.get(2);
            if (until > level.m_46467_() && Math.max(Math.abs(centre.f_45578_ - chunk.f_45578_), Math.abs(centre.f_45579_ - chunk.f_45579_)) <= distance)
                out.add(key.get(0) + "@" + centre + " distance " + distance);
        });
        return out;
    }
}
