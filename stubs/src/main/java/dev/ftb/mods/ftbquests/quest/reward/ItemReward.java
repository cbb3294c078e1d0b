// Stand-in for FTB Quests' ItemReward: gives a count of an item (dropped at the player's feet where the inventory
// is full).
package dev.ftb.mods.ftbquests.quest.reward;

import dev.ftb.mods.ftbquests.quest.Quest;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public class ItemReward extends Reward {
    private final ItemStack item;
    private final int count;

    public ItemReward(Quest quest, long id, String rawTitle, ItemStack item, int count) {
        super(quest, id, rawTitle);
        this.item = item;
        this.count = count;
    }

    public ItemStack getItem() {
        return item;
    }

    public int getCount() {
        return count;
    }

    @Override
    public void claim(ServerPlayer player, boolean notify) {
        ItemStack stack = item.m_255036_(count);
        if (!player.m_36356_(stack)) player.m_36176_(stack, false);
    }
}
