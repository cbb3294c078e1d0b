// Stand-in for FTB Teams' FTBTeamsAPI: entry to the teams of TeamManagerImpl.
package dev.ftb.mods.ftbteams.api;

import java.util.UUID;

import dev.ftb.mods.ftbteams.data.TeamManagerImpl;

public class FTBTeamsAPI {
    private static final API API = new API();

    public static API api() {
        return API;
    }

    public static class API {
        public Team getPlayerTeam(UUID player) {
            return TeamManagerImpl.INSTANCE.getTeamForPlayerID(player).orElse(null);
        }
    }
}
