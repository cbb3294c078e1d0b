// Stand-in for FTB Quests' Quest: a quest with its id, texts, tasks, rewards and the quests it depends on.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.List;

import dev.ftb.mods.ftbquests.quest.reward.Reward;
import dev.ftb.mods.ftbquests.quest.task.Task;

public class Quest {
    public final long id;
    private final String rawTitle;
    private final String rawSubtitle;
    private final boolean canRepeat;
    private final List<Task> tasks = new ArrayList<>();
    private final List<Reward> rewards = new ArrayList<>();
    private final List<Quest> dependencies = new ArrayList<>();

    public Quest(long id, String rawTitle, String rawSubtitle, boolean canRepeat) {
        this.id = id;
        this.rawTitle = rawTitle;
        this.rawSubtitle = rawSubtitle;
        this.canRepeat = canRepeat;
    }

    public String getRawTitle() {
        return rawTitle;
    }

    public String getRawSubtitle() {
        return rawSubtitle;
    }

    public boolean canBeRepeated() {
        return canRepeat;
    }

    /** the quest's tasks (a task made for this quest adds itself) */
    public List<Task> getTasks() {
        return tasks;
    }

    /** the quest's rewards (a reward made for this quest adds itself) */
    public List<Reward> getRewards() {
        return rewards;
    }

    public List<Quest> getDependencies() {
        return dependencies;
    }
}
