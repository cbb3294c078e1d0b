// Stand-in for FTB Quests' ChoiceReward: the player picks one reward of a table (in the quest screen, which the
// stand-in has not: claiming it gives nothing by itself).
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.loot.RewardTable;
import net.minecraft.server.level.ServerPlayer;

public class ChoiceReward extends Reward {
    private final RewardTable table;

    public ChoiceReward(Quest quest, long id, String rawTitle, RewardTable table) {
        super(quest, id, rawTitle);
        this.table = table;
    }

    public RewardTable getTable() {
        return table;
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
    }
}
