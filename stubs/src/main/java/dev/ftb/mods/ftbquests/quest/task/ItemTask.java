// Stand-in for FTB Quests' ItemTask: a task that asks for a count of an item; its progress is the number submitted
// (taken from the inventory when the task consumes, else counted there).
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import dev.ftb.mods.ftbquests.quest.TeamData;
import dev.ftb.mods.ftbquests.quest.reward.Reward;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;

public class ItemTask extends Task {
    private final ItemStack itemStack;
    private final long count;
    private final boolean consume;

    public ItemTask(Quest quest, long id, ItemStack itemStack, long count, boolean consume) {
        super(quest, id);
        this.itemStack = itemStack;
        this.count = count;
        this.consume = consume;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }

    @Override
    public long getMaxProgress() {
        return count;
    }

    public boolean consumesResources() {
        return consume;
    }

    /** the team's progress rises by the player's items this task still asks for; once the quest's tasks are all done
     * the player gets its rewards; the number handed in */
    public long submitTask(TeamData teamData, ServerPlayer player) {
        long had = teamData.getProgress(this);
        long wanted = consume ? count - had : count;
        long found = 0;
        Inventory inventory = player.m_150109_();
        for (int i = 0; i < inventory.m_6643_() && found < wanted; i++) {
            ItemStack stack = inventory.m_8020_(i);
            if (!stack.m_150930_(itemStack.m_41720_())) continue;
            int n = (int) Math.min(stack.m_41613_(), wanted - found);
            if (consume) stack.m_41774_(n);
            found += n;
        }
        long now = consume ? had + found : Math.max(had, found);
        if (now == had) return 0;
        teamData.setProgress(this, now);
        if (teamData.isCompleted(getQuest())) for (Reward reward : getQuest().getRewards()) reward.claim(player, true);
        return now - had;
    }
}
