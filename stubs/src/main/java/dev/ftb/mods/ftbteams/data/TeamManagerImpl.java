// Stand-in for FTB Teams' TeamManagerImpl: the teams, in memory; every player has a team of their own (id = their
// UUID) until a party made with createParty takes them in.
package dev.ftb.mods.ftbteams.data;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import dev.ftb.mods.ftbteams.api.Team;

public class TeamManagerImpl {
    public static TeamManagerImpl INSTANCE = new TeamManagerImpl();

    /**
     * This stub keeps teams only in memory, so they are lost when the server stops, while FTB
     * Teams saves its teams with the world.
     */
    private final Map<UUID, TeamImpl> personal = new LinkedHashMap<>();
    private final Map<UUID, TeamImpl> parties = new LinkedHashMap<>();

    /** a party of these players (each leaves the party they were in) */
    public synchronized Team createParty(String name, UUID... members) {
        TeamImpl party = new TeamImpl(UUID.randomUUID(), name, true);
        for (UUID member : members) {
            parties.values().forEach(p -> p.members.remove(member));
            party.members.add(member);
        }
        parties.put(party.id, party);
        return party;
    }

    public synchronized Optional<Team> getTeamForPlayerID(UUID player) {
        for (TeamImpl party : parties.values()) if (party.members.contains(player)) return Optional.of(party);
        return Optional.of(personal.computeIfAbsent(player, id -> {
            TeamImpl own = new TeamImpl(id, id.toString(), false);
            own.members.add(id);
            return own;
        }));
    }

    public boolean arePlayersInSameTeam(UUID a, UUID b) {
        return getTeamForPlayerID(a).get().getId().equals(getTeamForPlayerID(b).get().getId());
    }

    public static final class TeamImpl implements Team {
        private final UUID id;
        private final String name;
        private final boolean party;
        private final Set<UUID> members = new LinkedHashSet<>();

        private TeamImpl(UUID id, String name, boolean party) {
            this.id = id;
            this.name = name;
            this.party = party;
        }

        @Override public UUID getId() { return id; }
        @Override public boolean isPartyTeam() { return party; }
        @Override public Set<UUID> getMembers() { return Set.copyOf(members); }
        @Override public String getShortName() { return name; }
    }
}
