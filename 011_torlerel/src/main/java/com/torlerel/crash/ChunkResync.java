package com.torlerel.crash;

import com.torlerel.DeepSpaceMod;

import java.util.Collection;

import net.minecraft.network.protocol.game.ClientboundLevelChunkWithLightPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ThreadedLevelLightEngine;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Resends {@link ClientboundLevelChunkWithLightPacket} for every chunk in the
 * supplied set so the client replaces any stale chunk data it holds.
 */
public final class ChunkResync {

    private ChunkResync() {}

    /**
     * Resend the supplied chunks to the player. No-op if the player is null or
     * the collection is null or empty.
     *
     * @param level   server level the player is in
     * @param player  the player whose connection we're sending packets to
     * @param chunks  collection of chunk positions to resync
     */
    public static void resend(ServerLevel level, ServerPlayer player, Collection<ChunkPos> chunks) {
        if (player == null || chunks == null || chunks.isEmpty()) return;
        // Fetched once and shared by every packet.
        ThreadedLevelLightEngine engine = level.m_7726_().m_7827_();
        int sent = 0;
        for (ChunkPos cp : chunks) {
            try {
                // Loads the chunk if it is not loaded yet, before the packet is built.
                LevelChunk chunk = level.m_6325_(cp.f_45578_, cp.f_45579_);
                player.f_8906_.m_9829_(new ClientboundLevelChunkWithLightPacket(
                    chunk, engine, null, null));
                sent++;
            } catch (Exception e) {
                DeepSpaceMod.LOGGER.warn("[ChunkResync] resend failed for {}: {}", cp, e.toString());
            }
        }
        // Counts only the chunks actually sent, so it can be lower than chunks.size().
        DeepSpaceMod.LOGGER.info("[ChunkResync] Resent {} chunk(s) to {}", sent, player.m_7755_().getString());
    }
}
