// Stand-in for FTB Quests' Reward: one reward of a quest, with its id and title.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import net.minecraft.server.level.ServerPlayer;

public abstract class Reward {
    public final long id;
    private final Quest quest;
    private final String rawTitle;

    protected Reward(Quest quest, long id, String rawTitle) {
        this.quest = quest;
        this.id = id;
        this.rawTitle = rawTitle;
        if (quest != null) quest.getRewards().add(this);
    }

    public Quest getQuest() {
        return quest;
    }

    public String getRawTitle() {
        return rawTitle;
    }

    public abstract void claim(ServerPlayer player, boolean notify);
}
