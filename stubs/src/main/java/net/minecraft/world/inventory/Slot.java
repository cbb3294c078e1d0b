// Stand-in for Minecraft's Slot: one slot of a container as shown in a menu.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    /** container */
    public final Container f_40218_;
    /** index: the slot's number in its menu */
    public int f_40219_;
    /** x */
    public final int f_40220_;
    /** y */
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.f_40218_ = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    /** onQuickCraft(ItemStack, ItemStack): credits the crafted amount when a quick-move took part of a result. */
    public void m_40234_(ItemStack newStack, ItemStack oldStack) {
        int crafted = oldStack.m_41613_() - newStack.m_41613_();
        if (crafted > 0) {
            m_7169_(oldStack, crafted);
        }
    }

    /** onQuickCraft(ItemStack, int) */
    protected void m_7169_(ItemStack stack, int amount) {
    }

    /** onTake(Player, ItemStack) */
    public void m_142406_(Player player, ItemStack stack) {
        m_6654_();
    }

    /** mayPlace(ItemStack) */
    public boolean m_5857_(ItemStack stack) {
        return true;
    }

    /** getItem() */
    public ItemStack m_7993_() {
        return f_40218_.m_8020_(slot);
    }

    /** hasItem() */
    public boolean m_6657_() {
        return !m_7993_().m_41619_();
    }

    /** setByPlayer(ItemStack) */
    public void m_269060_(ItemStack stack) {
        m_5852_(stack);
    }

    /** set(ItemStack) */
    public void m_5852_(ItemStack stack) {
        f_40218_.m_6836_(slot, stack);
        m_6654_();
    }

    /** setChanged() */
    public void m_6654_() {
        f_40218_.m_6596_();
    }

    /** getMaxStackSize() */
    public int m_6641_() {
        return f_40218_.m_6893_();
    }

    /** getMaxStackSize(ItemStack) */
    public int m_5866_(ItemStack stack) {
        return Math.min(m_6641_(), stack.m_41741_());
    }

    /** remove(int) */
    public ItemStack m_6201_(int amount) {
        return f_40218_.m_7407_(slot, amount);
    }

    /** mayPickup(Player) */
    public boolean m_8010_(Player player) {
        return true;
    }

    /** safeInsert(ItemStack, int): puts up to amount of the stack in; returns what is left. */
    public ItemStack m_150656_(ItemStack stack, int amount) {
        if (!stack.m_41619_() && m_5857_(stack)) {
            ItemStack here = m_7993_();
            int moved = Math.min(Math.min(amount, stack.m_41613_()), m_5866_(stack) - here.m_41613_());
            if (here.m_41619_()) {
                m_269060_(stack.m_41620_(moved));
            } else if (ItemStack.m_150942_(here, stack) && moved > 0) {
                stack.m_41774_(moved);
                here.m_41769_(moved);
                m_269060_(here);
            }
        }
        return stack;
    }

    /** safeTake(int, int, Player): takes up to amount out if the player may. */
    public ItemStack m_150647_(int amount, int limit, Player player) {
        if (!m_8010_(player)) {
            return ItemStack.f_41583_;
        }
        ItemStack taken = m_6201_(Math.min(amount, limit));
        if (!taken.m_41619_()) {
            if (m_7993_().m_41619_()) {
                m_269060_(ItemStack.f_41583_);
            }
            m_142406_(player, taken);
        }
        return taken;
    }
}
