// Stand-in for FTB Quests' RewardTable: a list of weighted rewards.
package dev.ftb.mods.ftbquests.quest.loot;

import java.util.ArrayList;
import java.util.List;

public class RewardTable {
    private final List<WeightedReward> rewards = new ArrayList<>();

    public List<WeightedReward> getWeightedRewards() {
        return rewards;
    }
}
