// Stand-in for Minecraft's Inventory: a player's 36 main slots (0-8 the hotbar), 4 armour slots and the offhand, with the selected hotbar slot.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

public class Inventory implements Container {
    /** items */
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    /** armor */
    public final NonNullList<ItemStack> f_35975_ = NonNullList.m_122780_(4, ItemStack.f_41583_);
    /** offhand */
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, f_35975_, f_35976_);
    /** selected */
    public int f_35977_;
    /** player */
    public final Player f_35978_;
    private int timesChanged;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** tick(): each stack's inventoryTick (the selected hotbar slot flagged) */
    public void m_36068_() {
        for (NonNullList<ItemStack> list : compartments) {
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).m_41619_()) list.get(i).m_41666_(f_35978_.m_9236_(), f_35978_, i, f_35977_ == i);
            }
        }
    }

    /** getSelected() */
    public ItemStack m_36056_() {
        return f_35977_ >= 0 && f_35977_ < 9 ? f_35974_.get(f_35977_) : ItemStack.f_41583_;
    }

    /** getFreeSlot() */
    public int m_36062_() {
        for (int i = 0; i < f_35974_.size(); i++) {
            if (f_35974_.get(i).m_41619_()) return i;
        }
        return -1;
    }

    private boolean hasRemainingSpaceForItem(ItemStack destination, ItemStack origin) {
        return !destination.m_41619_() && ItemStack.m_150942_(destination, origin) && destination.m_41753_()
                && destination.m_41613_() < destination.m_41741_() && destination.m_41613_() < m_6893_();
    }

    private int getSlotWithRemainingSpace(ItemStack stack) {
        if (hasRemainingSpaceForItem(m_8020_(f_35977_), stack)) return f_35977_;
        if (hasRemainingSpaceForItem(m_8020_(40), stack)) return 40;
        for (int i = 0; i < f_35974_.size(); i++) {
            if (hasRemainingSpaceForItem(f_35974_.get(i), stack)) return i;
        }
        return -1;
    }

    private int addResource(ItemStack stack) {
        int slot = getSlotWithRemainingSpace(stack);
        if (slot == -1) slot = m_36062_();
        if (slot == -1) return stack.m_41613_();
        ItemStack there = m_8020_(slot);
        if (there.m_41619_()) {
            there = stack.m_255036_(0);
            m_6836_(slot, there);
        }
        int moved = Math.min(stack.m_41613_(), Math.min(there.m_41741_(), m_6893_()) - there.m_41613_());
        if (moved <= 0) return stack.m_41613_();
        there.m_41769_(moved);
        return stack.m_41613_() - moved;
    }

    /** add(ItemStack): moves as much of the stack as fits in; the stack keeps the rest */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        if (stack.m_41763_() && stack.m_41773_() > 0) {
            int slot = m_36062_();
            // With no free slot, Minecraft empties the stack and returns true for a creative
            // player; this stub returns false.
            if (slot < 0) return false;
            // Minecraft also sets this stored stack's pop time to 5; this stub does not.
            f_35974_.set(slot, stack.m_41777_());
            stack.m_41764_(0);
            return true;
        }
        int before;
        do {
            before = stack.m_41613_();
            stack.m_41764_(addResource(stack));
        } while (!stack.m_41619_() && stack.m_41613_() < before);
        // When nothing fits, Minecraft empties a creative player's stack and returns true; this
        // stub returns false.
        return stack.m_41613_() < before;
    }

    /** contains(ItemStack) */
    public boolean m_36063_(ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            for (ItemStack s : list) {
                if (!s.m_41619_() && ItemStack.m_150942_(s, stack)) return true;
            }
        }
        return false;
    }

    private NonNullList<ItemStack> compartmentOf(int[] slot) {
        for (NonNullList<ItemStack> list : compartments) {
            if (slot[0] < list.size()) return list;
            slot[0] -= list.size();
        }
        return null;
    }

    @Override
    public int m_6643_() {
        return f_35974_.size() + f_35975_.size() + f_35976_.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = slot < 0 ? null : compartmentOf(i);
        return list == null ? ItemStack.f_41583_ : list.get(i[0]);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartmentOf(i);
        if (list == null || list.get(i[0]).m_41619_()) return ItemStack.f_41583_;
        ItemStack taken = list.get(i[0]).m_41620_(amount);
        if (list.get(i[0]).m_41619_()) list.set(i[0], ItemStack.f_41583_);
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartmentOf(i);
        if (list == null) return ItemStack.f_41583_;
        ItemStack old = list.get(i[0]);
        list.set(i[0], ItemStack.f_41583_);
        return old;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        int[] i = {slot};
        NonNullList<ItemStack> list = compartmentOf(i);
        if (list != null) list.set(i[0], stack);
    }

    @Override
    public void m_6596_() {
        setChanged();
    }

    public void setChanged() {
        timesChanged++;
    }

    @Override
    public boolean m_6542_(Player player) {
        // Minecraft only requires the owner not to be removed, so a dead owner passes there but
        // fails this stub.
        return f_35978_.m_6084_() && player.m_20280_(f_35978_) <= 64.0D;
    }

    @Override
    public void m_6211_() {
        for (List<ItemStack> list : compartments) list.clear();
    }

    /** save(ListTag): slots 0-35 main, 100-103 armour, 150 offhand */
    public ListTag m_36026_(ListTag out) {
        int[] bases = {0, 100, 150};
        for (int c = 0; c < compartments.size(); c++) {
            NonNullList<ItemStack> list = compartments.get(c);
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).m_41619_()) continue;
                CompoundTag tag = new CompoundTag();
                tag.m_128344_("Slot", (byte) (bases[c] + i));
                list.get(i).m_41739_(tag);
                out.add(tag);
            }
        }
        return out;
    }

    /** load(ListTag) */
    public void m_36035_(ListTag in) {
        m_6211_();
        for (int k = 0; k < in.size(); k++) {
            CompoundTag tag = in.m_128728_(k);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + f_35975_.size()) f_35975_.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
        }
    }
}
