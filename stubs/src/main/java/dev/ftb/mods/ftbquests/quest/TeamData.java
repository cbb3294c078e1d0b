// Stand-in for FTB Quests' TeamData: a team's members and its progress on each task.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.task.Task;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.server.ServerLifecycleHooks;

public class TeamData {
    private final UUID teamId;
    private final String name;
    private final Collection<UUID> members;
    private final Map<Long, Long> progress = new HashMap<>();

    public TeamData(UUID teamId, String name, Collection<UUID> members) {
        this.teamId = teamId;
        this.name = name;
        this.members = members;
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
        for (UUID id : members) {
            ServerPlayer p = server.m_6846_().m_11259_(id);
            if (p != null) online.add(p);
        }
        return online;
    }

    public long getProgress(Task task) {
        return progress.getOrDefault(task.id, 0L);
    }

    public void setProgress(Task task, long value) {
        progress.put(task.id, value);
    }

    public boolean isMember(UUID player) {
        return members.contains(player);
    }

    /** a quest is complete when each of its tasks reached its max progress */
    public boolean isCompleted(Quest quest) {
        for (Task task : quest.getTasks()) if (getProgress(task) < task.getMaxProgress()) return false;
        return true;
    }

    public boolean areDependenciesComplete(Quest quest) {
        for (Quest dependency : quest.getDependencies()) if (!isCompleted(dependency)) return false;
        return true;
    }
}
