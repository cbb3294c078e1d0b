// Stand-in for FTB Teams' Team: a player's own team or a party, with its id, name and members.
package dev.ftb.mods.ftbteams.api;

import java.util.Set;
import java.util.UUID;

public interface Team {
    UUID getId();

    boolean isPartyTeam();

    Set<UUID> getMembers();

    String getShortName();
}
