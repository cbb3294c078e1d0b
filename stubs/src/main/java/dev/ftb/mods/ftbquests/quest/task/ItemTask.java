// Stand-in for FTB Quests' ItemTask: a task that asks for a count of an item; its progress is the number submitted.
package dev.ftb.mods.ftbquests.quest.task;

import dev.ftb.mods.ftbquests.quest.Quest;
import net.minecraft.world.item.ItemStack;

public class ItemTask extends Task {
    private final ItemStack itemStack;
    private final long count;
    private final boolean consume;

    public ItemTask(long id, ItemStack itemStack) {
        this(null, id, itemStack, 1L, true);
    }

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
}
