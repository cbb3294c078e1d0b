// Stand-in for FTB Quests' ChoiceReward: the player picks one reward of a table.
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;

public class ChoiceReward extends Reward {
    private final RewardTable table;

    public ChoiceReward(Quest quest, long id, String rawTitle, RewardTable table) {
        super(quest, id, rawTitle);
        this.table = table;
    }

    public RewardTable getTable() {
        return table;
    }
}
