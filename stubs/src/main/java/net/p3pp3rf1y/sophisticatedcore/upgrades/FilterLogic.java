// Stand-in for Sophisticated Core's FilterLogic: an upgrade's filter slots and filter type, kept in the upgrade
// stack's NBT ("filters", "filterType"; a block list by default, so an empty filter lets everything through).
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;

public class FilterLogic {
    private final ItemStack upgrade;
    private final Consumer<ItemStack> saveHandler;
    private final ItemStackHandler filterHandler;

    public FilterLogic(ItemStack upgrade, Consumer<ItemStack> saveHandler, int filterSlotCount) {
        this.upgrade = upgrade;
        this.saveHandler = saveHandler;
        this.filterHandler = new ItemStackHandler(filterSlotCount) {
            @Override
            protected void onContentsChanged(int slot) {
                upgrade.m_41784_().m_128365_("filters", serializeNBT());
                saveHandler.accept(upgrade);
            }
        };
        CompoundTag tag = upgrade.m_41783_();
        if (tag != null && tag.m_128441_("filters")) {
            filterHandler.deserializeNBT(tag.m_128469_("filters"));
            if (filterHandler.getSlots() != filterSlotCount) filterHandler.setSize(filterSlotCount);
        }
    }

    public ItemStackHandler getFilterHandler() {
        return filterHandler;
    }

    public ContentsFilterType getFilterType() {
        CompoundTag tag = upgrade.m_41783_();
        return tag != null && tag.m_128441_("filterType") ? ContentsFilterType.valueOf(tag.m_128461_("filterType")) : ContentsFilterType.BLOCK;
    }

    /** Whether the stack passes: listed in an allow list, or not listed in a block list. */
    public boolean matchesFilter(ItemStack stack) {
        boolean listed = false;
        for (int i = 0; i < filterHandler.getSlots() && !listed; i++) {
            ItemStack filter = filterHandler.getStackInSlot(i);
            listed = !filter.m_41619_() && ItemHandlerHelper.canItemStacksStack(filter, stack);
        }
        return getFilterType() == ContentsFilterType.ALLOW ? listed : !listed;
    }
}
