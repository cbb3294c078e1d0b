// Stand-in for FTB Quests' TeamData: a team's progress on each task (its members are the FTB Teams team's), saved as
// {id:"<team uuid>",name:"...",task_progress:{"<task id>":5L}}.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbteams.api.FTBTeamsAPI;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public class TeamData {
    private final UUID teamId;
    private final String name;
    private final Map<Long, Long> progress = new HashMap<>();

    public TeamData(UUID teamId, String name) {
        this.teamId = teamId;
        this.name = name;
    }

    public UUID getTeamId() {
        return teamId;
    }

    public String getName() {
        return name;
    }

    public Collection<? extends Player> getOnlineMembers() {
        List<ServerPlayer> online = new ArrayList<>();
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return online;
        for (ServerPlayer p : server.m_6846_().m_11314_())
            if (FTBTeamsAPI.api().getPlayerTeam(p.m_20148_()).getId().equals(teamId)) online.add(p);
        return online;
    }

    public long getProgress(Task task) {
        return progress.getOrDefault(task.id, 0L);
    }

    public void setProgress(Task task, long value) {
        // This stub only stores the value, while FTB Quests' TeamData also sends the change to
        // clients and handles the task's completion.
        progress.put(task.id, value);
    }

    /** a quest is complete when each of its tasks reached its max progress */
    public boolean isCompleted(Quest quest) {
        // This stub judges completion from stored task progress alone, while FTB Quests' TeamData
        // keeps a separate record of completed quests.
        for (Task task : quest.getTasks()) if (getProgress(task) < task.getMaxProgress()) return false;
        return true;
    }

    public boolean areDependenciesComplete(Quest quest) {
        for (Quest dependency : quest.getDependencies()) if (!isCompleted(dependency)) return false;
        return true;
    }

    CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("id", teamId.toString());
        tag.m_128359_("name", name);
        CompoundTag tasks = new CompoundTag();
        progress.forEach((task, value) -> tasks.m_128356_(String.format("%016X", task), value));
        tag.m_128365_("task_progress", tasks);
        return tag;
    }

    static TeamData load(CompoundTag tag) {
        TeamData data = new TeamData(UUID.fromString(tag.m_128461_("id")), tag.m_128461_("name"));
        CompoundTag tasks = tag.m_128469_("task_progress");
        for (String task : tasks.m_128431_()) data.progress.put(Long.parseUnsignedLong(task, 16), tasks.m_128454_(task));
        return data;
    }
}
