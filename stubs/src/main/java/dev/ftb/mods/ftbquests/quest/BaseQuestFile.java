// Stand-in for FTB Quests' BaseQuestFile: the quest book's tasks and the teams' progress (a team's TeamData is made
// when first asked for: the player's team as FTB Teams answers, their own unless a party took them in).
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import dev.ftb.mods.ftbteams.api.Team;
import net.minecraft.world.entity.Entity;

public abstract class BaseQuestFile {
    private final List<Task> tasks = new ArrayList<>();
    private final List<TeamData> teamData = new ArrayList<>();

    public List<Task> getAllTasks() {
        return tasks;
    }

    public Collection<TeamData> getAllTeamData() {
        return teamData;
    }

    public TeamData getOrCreateTeamData(Entity player) {
        Team team = FTBTeamsAPI.api().getPlayerTeam(player.m_20148_());
        for (TeamData data : teamData) if (data.getTeamId().equals(team.getId())) return data;
        TeamData data = new TeamData(team.getId(), team.isPartyTeam() ? team.getShortName() : player.m_7755_().getString());
        teamData.add(data);
        return data;
    }

    public abstract boolean isServerSide();
}
