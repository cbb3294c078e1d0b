// Stand-in for FTB Quests' Task: one task of a quest, with its id; done at progress getMaxProgress().
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;

public class Task {
    public final long id;
    private final Quest quest;

    public Task(Quest quest, long id) {
        this.quest = quest;
        this.id = id;
        if (quest != null) quest.getTasks().add(this);
    }

    public Quest getQuest() {
        return quest;
    }

    public long getMaxProgress() {
        return 1L;
    }
}
