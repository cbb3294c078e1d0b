// Stand-in for FTB Quests' ItemTask: a task that asks for an item; its progress is the number submitted.
package dev.ftb.mods.ftbquests.quest.task;

import net.minecraft.world.item.ItemStack;

public class ItemTask extends Task {
    private final ItemStack itemStack;

    public ItemTask(long id, ItemStack itemStack) {
        super(id);
        this.itemStack = itemStack;
    }

    public ItemStack getItemStack() {
        return itemStack;
    }
}
