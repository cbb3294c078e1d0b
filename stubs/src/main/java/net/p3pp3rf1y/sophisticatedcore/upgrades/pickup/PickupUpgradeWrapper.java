// Stand-in for Sophisticated Core's PickupUpgradeWrapper: items picked up that pass the filter go into the storage.
package net.p3pp3rf1y.sophisticatedcore.upgrades.pickup;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

public class PickupUpgradeWrapper extends UpgradeWrapperBase<PickupUpgradeWrapper, PickupUpgradeItem> {
    private final FilterLogic filterLogic;

    public PickupUpgradeWrapper(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        filterLogic = new FilterLogic(upgrade, upgradeSaveHandler, upgradeItem.getFilterSlotCount());
    }

    public FilterLogic getFilterLogic() {
        return filterLogic;
    }

    /** Takes what it can of the stack into the storage; returns what is left. */
    public ItemStack pickup(Level level, ItemStack stack, boolean simulate) {
        if (!filterLogic.matchesFilter(stack)) return stack;
        return storageWrapper.getInventoryForUpgradeProcessing().insertItem(stack, simulate);
    }
}
