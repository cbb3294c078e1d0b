// Stand-in for Minecraft's ClientboundLevelChunkWithLightPacket: a whole chunk sent to a client.
package net.minecraft.network.protocol.game;

import java.util.BitSet;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.lighting.LevelLightEngine;

public class ClientboundLevelChunkWithLightPacket implements Packet<ClientGamePacketListener> {
    private final ChunkPos pos;

    public ClientboundLevelChunkWithLightPacket(LevelChunk chunk, LevelLightEngine lightEngine, BitSet skyLight, BitSet blockLight) {
        // Only the position is kept here, and the light arguments that Minecraft's packet carries
        // are ignored.
        this.pos = chunk.m_7697_();
    }
}
