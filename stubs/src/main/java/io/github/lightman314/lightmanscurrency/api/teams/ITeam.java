// Stand-in for Lightman's Currency's ITeam: a team with an id, a name and members.
package io.github.lightman314.lightmanscurrency.api.teams;

import java.util.UUID;

public interface ITeam {
    long getID();

    String getName();

    boolean isMember(UUID player);
}
