// Stand-in for Minecraft's AbstractContainerMenu: slots and data slots of an open menu; clicks, quick-moves and stack moves run for real.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/**
 * Unlike Minecraft's menu, this stub keeps no state id, no slot listeners and no way to suppress
 * remote updates, so changes reach the other side only through the synchronizer.
 */
public abstract class AbstractContainerMenu {
    /** slots */
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    /** containerId */
    public final int f_38840_;
    private final NonNullList<ItemStack> lastSlots = NonNullList.m_122779_();
    private final List<DataSlot> dataSlots = new ArrayList<>();
    private final MenuType<?> menuType;
    private ItemStack carried = ItemStack.f_41583_;
    private ItemStack remoteCarried = ItemStack.f_41583_;
    private ContainerSynchronizer synchronizer;

    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    /** getType() */
    public MenuType<?> m_6772_() {
        if (menuType == null) {
            throw new UnsupportedOperationException("Unable to construct this menu by type");
        }
        return menuType;
    }

    /** stillValid(ContainerLevelAccess, Player, Block): the block is still there and the player within 8 blocks. */
    protected static boolean m_38889_(ContainerLevelAccess access, Player player, Block block) {
        return access.m_39299_((level, pos) -> level.m_8055_(pos).m_60713_(block)
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0, true);
    }

    /** checkContainerDataCount(ContainerData, int) */
    protected static void m_38886_(ContainerData data, int count) {
        if (data.m_6499_() < count) {
            throw new IllegalArgumentException("Container data count " + data.m_6499_() + " is smaller than expected " + count);
        }
    }

    /** addSlot(Slot) */
    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        lastSlots.add(ItemStack.f_41583_);
        return slot;
    }

    /** addDataSlot(DataSlot) */
    protected DataSlot m_38895_(DataSlot dataSlot) {
        dataSlots.add(dataSlot);
        return dataSlot;
    }

    /** addDataSlots(ContainerData) */
    protected void m_38884_(ContainerData data) {
        for (int i = 0; i < data.m_6499_(); i++) {
            m_38895_(DataSlot.m_39403_(data, i));
        }
    }

    /** getSlot(int) */
    public Slot m_38853_(int index) {
        return f_38839_.get(index);
    }

    /** setData(int, int): a data slot value arriving from the other side. */
    public void m_7511_(int id, int value) {
        dataSlots.get(id).m_6422_(value);
    }

    /** setSynchronizer(ContainerSynchronizer): from now on changes go there, starting with everything. */
    public void m_150416_(ContainerSynchronizer synchronizer) {
        this.synchronizer = synchronizer;
        m_150429_();
    }

    /** sendAllDataToRemote() */
    public void m_150429_() {
        NonNullList<ItemStack> items = NonNullList.m_122779_();
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_().m_41777_();
            lastSlots.set(i, now);
            items.add(now);
        }
        remoteCarried = carried.m_41777_();
        int[] data = new int[dataSlots.size()];
        for (int i = 0; i < data.length; i++) {
            dataSlots.get(i).m_39409_();
            data[i] = dataSlots.get(i).m_6501_();
        }
        if (synchronizer != null) {
            synchronizer.m_142589_(this, items, remoteCarried.m_41777_(), data);
        }
    }

    /** broadcastChanges(): sends the slot, carried and data changes since the last call to the synchronizer. */
    public void m_38946_() {
        for (int i = 0; i < f_38839_.size(); i++) {
            ItemStack now = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(lastSlots.get(i), now)) {
                lastSlots.set(i, now.m_41777_());
                if (synchronizer != null) {
                    synchronizer.m_142074_(this, i, now.m_41777_());
                }
            }
        }
        if (!ItemStack.m_41728_(remoteCarried, carried)) {
            remoteCarried = carried.m_41777_();
            if (synchronizer != null) {
                synchronizer.m_142529_(this, remoteCarried.m_41777_());
            }
        }
        for (int i = 0; i < dataSlots.size(); i++) {
            if (dataSlots.get(i).m_39409_() && synchronizer != null) {
                synchronizer.m_142145_(this, i, dataSlots.get(i).m_6501_());
            }
        }
    }

    /** clickMenuButton(Player, int) */
    public boolean m_6366_(Player player, int id) {
        return false;
    }

    /** quickMoveStack(Player, int) */
    public abstract ItemStack m_7648_(Player player, int index);

    /** stillValid(Player) */
    public abstract boolean m_6875_(Player player);

    /** getCarried() */
    public ItemStack m_142621_() {
        return carried;
    }

    /** setCarried(ItemStack) */
    public void m_142503_(ItemStack stack) {
        this.carried = stack;
    }

    /** clicked(int, int, ClickType, Player): pick up / put down / quick-move / swap with the hotbar / throw. */
    public void m_150399_(int slotId, int button, ClickType clickType, Player player) {
        // Only these four click types act here: CLONE, QUICK_CRAFT drags and PICKUP_ALL do nothing
        // in this stub. A negative slot id is also ignored, whereas Minecraft drops the carried
        // stack on a click outside the window.
        if (clickType == ClickType.QUICK_MOVE && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            if (!slot.m_8010_(player)) {
                return;
            }
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) {
                moved = m_7648_(player, slotId);
            }
        } else if (clickType == ClickType.PICKUP && slotId >= 0) {
            Slot slot = f_38839_.get(slotId);
            ItemStack inSlot = slot.m_7993_();
            if (inSlot.m_41619_()) {
                if (!carried.m_41619_()) {
                    carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
                }
            } else if (slot.m_8010_(player)) {
                if (carried.m_41619_()) {
                    int amount = button == 0 ? inSlot.m_41613_() : (inSlot.m_41613_() + 1) / 2;
                    carried = slot.m_150647_(amount, Integer.MAX_VALUE, player);
                } else if (slot.m_5857_(carried)) {
                    if (ItemStack.m_150942_(inSlot, carried)) {
                        carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
                    } else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                        slot.m_269060_(carried);
                        carried = inSlot;
                        slot.m_142406_(player, inSlot);
                    }
                } else if (ItemStack.m_150942_(inSlot, carried)) {
                    ItemStack taken = slot.m_150647_(inSlot.m_41613_(), carried.m_41741_() - carried.m_41613_(), player);
                    carried.m_41769_(taken.m_41613_());
                }
            }
            slot.m_6654_();
        } else if (clickType == ClickType.SWAP && slotId >= 0 && button >= 0 && button < 9) {
            Slot slot = f_38839_.get(slotId);
            var inventory = player.m_150109_();
            ItemStack hotbar = inventory.m_8020_(button);
            ItemStack inSlot = slot.m_7993_();
            if (slot.m_8010_(player) && (hotbar.m_41619_() || slot.m_5857_(hotbar))) {
                inventory.m_6836_(button, inSlot);
                slot.m_269060_(hotbar);
                if (!inSlot.m_41619_()) {
                    slot.m_142406_(player, inSlot);
                }
            }
        } else if (clickType == ClickType.THROW && slotId >= 0 && carried.m_41619_()) {
            Slot slot = f_38839_.get(slotId);
            ItemStack thrown = slot.m_150647_(button == 0 ? 1 : slot.m_7993_().m_41613_(), Integer.MAX_VALUE, player);
            player.m_36176_(thrown, true);
        }
    }

    /** removed(Player): gives back what the player still carries. */
    public void m_6877_(Player player) {
        if (!carried.m_41619_()) {
            if (!player.m_150109_().m_36054_(carried)) {
                player.m_36176_(carried, false);
            }
            carried = ItemStack.f_41583_;
        }
    }

    /** clearContainer(Player, Container): moves the container's stacks back into the player's inventory. */
    protected void m_150411_(Player player, Container container) {
        for (int i = 0; i < container.m_6643_(); i++) {
            ItemStack stack = container.m_8016_(i);
            if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
                player.m_36176_(stack, false);
            }
        }
    }

    /** slotsChanged(Container) */
    public void m_6199_(Container container) {
        m_38946_();
    }

    /** canTakeItemForPickAll(ItemStack, Slot) */
    public boolean m_5882_(ItemStack stack, Slot slot) {
        return true;
    }

    /** moveItemStackTo(ItemStack, int, int, boolean): merges into matching stacks, then fills empty slots. */
    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        int i = reverse ? end - 1 : start;
        if (stack.m_41753_()) {
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack there = slot.m_7993_();
                if (!there.m_41619_() && ItemStack.m_150942_(stack, there)) {
                    int total = there.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(there);
                    if (total <= max) {
                        stack.m_41764_(0);
                        there.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (there.m_41613_() < max) {
                        stack.m_41774_(max - there.m_41613_());
                        there.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), slot.m_5866_(stack))));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
