// Stand-in for FTB Chunks' ChunkTeamData: a team's claims; its members (its allies) may use them.
package dev.ftb.mods.ftbchunks.api;

import java.util.UUID;

import dev.ftb.mods.ftblibrary.math.ChunkDimPos;
import dev.ftb.mods.ftbteams.api.Team;

public class ChunkTeamData {
    private final ClaimedChunkManager manager;
    private final Team team;

    ChunkTeamData(ClaimedChunkManager manager, Team team) {
        this.manager = manager;
        this.team = team;
    }

    public Team getTeam() {
        return team;
    }

    public boolean isTeamMember(UUID player) {
        return team.getMembers().contains(player);
    }

    public boolean isAlly(UUID player) {
        return isTeamMember(player);
    }

    /** claims the chunk for this team; null if another team holds it */
    public ClaimedChunk claim(ChunkDimPos pos) {
        return manager.claim(this, pos);
    }

    public void unclaim(ChunkDimPos pos) {
        manager.unclaim(this, pos);
    }
}
