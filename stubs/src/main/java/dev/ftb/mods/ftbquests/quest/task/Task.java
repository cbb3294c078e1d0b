// Stand-in for FTB Quests' Task: one task of a quest, with its id.
package dev.ftb.mods.ftbquests.quest.task;

public class Task {
    public final long id;

    public Task(long id) {
        this.id = id;
    }
}
