// Stand-in for FTB Chunks' ClaimedChunkManager: the claimed chunks (in memory) and the claim checks.
package dev.ftb.mods.ftbchunks.api;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;
import dev.ftb.mods.ftbteams.data.TeamManagerImpl;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;

public class ClaimedChunkManager {
    private final Map<ChunkDimPos, ClaimedChunk> claims = new HashMap<>();
    private final Map<UUID, ChunkTeamData> teams = new HashMap<>();

    public synchronized ClaimedChunk getChunk(ChunkDimPos pos) {
        return claims.get(pos);
    }

    public synchronized ChunkTeamData getOrCreateData(Team team) {
        return teams.computeIfAbsent(team.getId(), id -> new ChunkTeamData(this, team));
    }

    /** the claim data of the player's team */
    public ChunkTeamData getOrCreateData(Entity player) {
        return getOrCreateData(TeamManagerImpl.INSTANCE.getTeamForPlayerID(player.m_20148_()).get());
    }

    /** true when pos lies in a chunk claimed by a team the actor is not an ally of */
    public boolean shouldPreventInteraction(Entity actor, InteractionHand hand, BlockPos pos, Protection protection, Entity targetEntity) {
        ClaimedChunk chunk = getChunk(new ChunkDimPos(actor.m_9236_().m_46472_(), pos.m_123341_() >> 4, pos.m_123343_() >> 4));
        return chunk != null && !chunk.getTeamData().isAlly(actor.m_20148_());
    }

    synchronized ClaimedChunk claim(ChunkTeamData data, ChunkDimPos pos) {
        ClaimedChunk held = claims.get(pos);
        if (held != null) return held.getTeamData() == data ? held : null;
        ClaimedChunk chunk = new ClaimedChunk(data, pos);
        claims.put(pos, chunk);
        return chunk;
    }

    synchronized void unclaim(ChunkTeamData data, ChunkDimPos pos) {
        ClaimedChunk held = claims.get(pos);
        if (held != null && held.getTeamData() == data) claims.remove(pos);
    }
}
