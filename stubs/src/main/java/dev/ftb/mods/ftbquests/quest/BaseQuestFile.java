// Stand-in for FTB Quests' BaseQuestFile: the quest book's tasks and the teams' progress.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.task.Task;

public abstract class BaseQuestFile {
    private final List<Task> tasks = new ArrayList<>();
    private final List<TeamData> teamData = new ArrayList<>();

    public List<Task> getAllTasks() {
        return tasks;
    }

    public Collection<TeamData> getAllTeamData() {
        return teamData;
    }

    public abstract boolean isServerSide();
}
