// Stand-in for FTB Quests' BaseQuestFile: the quest book's tasks and the teams' progress (a player without a team
// gets one of their own).
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.task.Task;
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

    /** the team the player is in (a one-player team of their own if none) */
    public TeamData getOrCreateTeamData(Entity player) {
        UUID id = player.m_20148_();
        for (TeamData data : teamData) if (data.isMember(id)) return data;
        TeamData own = new TeamData(id, player.m_7755_().getString(), new ArrayList<>(List.of(id)));
        teamData.add(own);
        return own;
    }

    public abstract boolean isServerSide();
}
