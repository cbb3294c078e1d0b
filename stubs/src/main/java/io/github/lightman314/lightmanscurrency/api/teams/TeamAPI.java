// Stand-in for Lightman's Currency's TeamAPI: the teams, kept in memory; a team is made with CreateTeam.
package io.github.lightman314.lightmanscurrency.api.teams;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.player.Player;

public class TeamAPI {
    private static final TeamAPI API = new TeamAPI();
    private final Map<Long, Team> teams = new LinkedHashMap<>();
    private long nextId = 1L;

    public static TeamAPI getApi() {
        return API;
    }

    public synchronized ITeam CreateTeam(Player owner, String name) {
        Team team = new Team(nextId++, name);
        team.members.add(owner.m_20148_());
        teams.put(team.id, team);
        return team;
    }

    public synchronized ITeam GetTeam(long id) {
        return teams.get(id);
    }

    public synchronized List<ITeam> GetAllTeamsForPlayer(Player player) {
        List<ITeam> out = new ArrayList<>();
        for (Team team : teams.values()) if (team.isMember(player.m_20148_())) out.add(team);
        return out;
    }

    public static final class Team implements ITeam {
        private final long id;
        private final String name;
        private final Set<UUID> members = new LinkedHashSet<>();

        private Team(long id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override public long getID() { return id; }
        @Override public String getName() { return name; }
        @Override public synchronized boolean isMember(UUID player) { return members.contains(player); }

    }
}
