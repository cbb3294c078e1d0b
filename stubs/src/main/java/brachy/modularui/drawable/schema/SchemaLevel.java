// Stand-in for ModularUI's SchemaLevel: the client-side level that structure previews are shown in.
package brachy.modularui.drawable.schema;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.ChunkSource;

public abstract class SchemaLevel extends Level {
    protected SchemaLevel(ResourceKey<Level> dimension) {
        super(dimension, true);
    }

    /** getChunkSource() */
    public abstract ChunkSource m_7726_();
}
