// Stand-in for GuideME's GuidebookLevel: the client-side level that holds the blocks of a guidebook scene; its chunks
// are made when first asked for with load set, and kept.
package guideme.scene.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkSource;
import net.minecraft.world.level.chunk.ChunkStatus;
import net.minecraft.world.level.chunk.LevelChunk;

public class GuidebookLevel extends Level {
    private final ChunkSource chunkSource = new GuidebookChunkSource();

    public GuidebookLevel() {
        super(ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("guideme", "guidebook")), true);
    }

    /** players(): nobody is in a guidebook scene. */
    @Override
    public List<? extends Player> m_6907_() {
        return List.of();
    }

    /** getChunkSource() */
    public ChunkSource m_7726_() {
        return chunkSource;
    }

    private final class GuidebookChunkSource extends ChunkSource {
        private final Map<Long, LevelChunk> chunks = new HashMap<>();

        /** getChunk(int, int, ChunkStatus, boolean) */
        public ChunkAccess m_7587_(int chunkX, int chunkZ, ChunkStatus status, boolean load) {
            long key = ChunkPos.m_45589_(chunkX, chunkZ);
            LevelChunk chunk = chunks.get(key);
            if (chunk == null && load) {
                chunk = new LevelChunk(GuidebookLevel.this, new ChunkPos(chunkX, chunkZ));
                chunks.put(key, chunk);
            }
            return chunk;
        }
    }
}
