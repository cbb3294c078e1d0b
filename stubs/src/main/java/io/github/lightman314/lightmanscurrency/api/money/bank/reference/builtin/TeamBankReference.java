// Stand-in for Lightman's Currency's TeamBankReference: points at a team's bank account (null for an unknown team);
// the team's members may use it.
package io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin;

import io.github.lightman314.lightmanscurrency.api.misc.player.PlayerReference;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.BankReference;
import io.github.lightman314.lightmanscurrency.api.teams.ITeam;
import io.github.lightman314.lightmanscurrency.api.teams.TeamAPI;
import io.github.lightman314.lightmanscurrency.common.data.types.BankDataCache;

public class TeamBankReference extends BankReference {
    private final long teamId;

    private TeamBankReference(long teamId) {
        this.teamId = teamId;
    }

    public static TeamBankReference of(long teamId) {
        return TeamAPI.getApi().GetTeam(teamId) == null ? null : new TeamBankReference(teamId);
    }

    @Override
    public IBankAccount get() {
        ITeam team = TeamAPI.getApi().GetTeam(teamId);
        return team == null ? null : BankDataCache.TYPE.get(false).getTeamAccount(teamId, team.getName());
    }

    @Override
    public boolean allowedAccess(PlayerReference player) {
        ITeam team = TeamAPI.getApi().GetTeam(teamId);
        return team != null && player != null && team.isMember(player.id);
    }
}
