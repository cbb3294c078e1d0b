// Stand-in for Minecraft's ClientChunkCache: the client level's chunk source, giving the level's own chunks; light
// updates need no work here.
package net.minecraft.client.multiplayer;

import net.minecraft.core.SectionPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;

public class ClientChunkCache extends ChunkSource {
    private final ClientLevel level;

    public ClientChunkCache(ClientLevel level) {
        this.level = level;
    }

    @Override
    public ChunkAccess m_7587_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
        return level.m_6325_(chunkX, chunkZ);
    }

    /** onLightUpdate(LightLayer, SectionPos) */
    public void m_6506_(LightLayer layer, SectionPos pos) {
    }
}
