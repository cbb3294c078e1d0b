// Stand-in for Sophisticated Backpacks' BackpackWrapper: a backpack stack's inventory and upgrade slots, saved in the
// stack's NBT ("inventory", "upgradeInventory") on every change; one wrapper per stack, so upgrade wrappers keep their
// state between ticks. The stand-in backpack has no fluid tank.
package net.p3pp3rf1y.sophisticatedbackpacks.backpack.wrapper;

import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.ItemHandlerHelper;
import net.minecraftforge.items.ItemStackHandler;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageFluidHandler;
import net.p3pp3rf1y.sophisticatedcore.inventory.ITrackedContentsItemHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeHandler;

public class BackpackWrapper implements IBackpackWrapper {
    private static final Map<ItemStack, BackpackWrapper> WRAPPERS = new WeakHashMap<>();

    private final ItemStack backpack;
    private final InventoryHandler inventory;
    private final UpgradeHandler upgrades;

    private BackpackWrapper(ItemStack backpack, BackpackItem item) {
        this.backpack = backpack;
        this.inventory = new InventoryHandler(item.getNumberOfSlots());
        this.upgrades = new UpgradeHandler(item.getNumberOfUpgradeSlots(), this, this::save);
        CompoundTag tag = backpack.m_41783_();
        if (tag != null && tag.m_128441_("inventory")) inventory.deserializeNBT(tag.m_128469_("inventory"));
        if (tag != null && tag.m_128441_("upgradeInventory")) upgrades.deserializeNBT(tag.m_128469_("upgradeInventory"));
    }

    /** The wrapper of a backpack stack (the same one for as long as the stack lives). */
    public static synchronized BackpackWrapper fromStack(ItemStack backpack) {
        return WRAPPERS.computeIfAbsent(backpack, s -> new BackpackWrapper(s, (BackpackItem) s.m_41720_()));
    }

    private void save() {
        backpack.m_41784_().m_128365_("inventory", inventory.serializeNBT());
        backpack.m_41784_().m_128365_("upgradeInventory", upgrades.serializeNBT());
    }

    @Override
    public ITrackedContentsItemHandler getInventoryForUpgradeProcessing() {
        return inventory;
    }

    @Override
    public UpgradeHandler getUpgradeHandler() {
        return upgrades;
    }

    @Override
    public Optional<IStorageFluidHandler> getFluidHandler() {
        return Optional.empty();
    }

    private final class InventoryHandler extends ItemStackHandler implements ITrackedContentsItemHandler {
        InventoryHandler(int size) {
            super(size);
        }

        @Override
        public ItemStack insertItem(ItemStack stack, boolean simulate) {
            return ItemHandlerHelper.insertItemStacked(this, stack, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            save();
        }
    }
}
