// Stand-in for Sophisticated Core's IUpgradeItem: an item that goes into a storage's upgrade slots.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeSlotChangeResult;

public interface IUpgradeItem<T extends IUpgradeWrapper> {
    UpgradeType<T> getType();

    List<UpgradeConflictDefinition> getUpgradeConflicts();

    default UpgradeSlotChangeResult canAddUpgradeTo(IStorageWrapper storageWrapper, ItemStack upgradeStack, boolean firstLevelStorage, boolean isClientSide) {
        return new UpgradeSlotChangeResult.Success();
    }

    default UpgradeSlotChangeResult canRemoveUpgradeFrom(IStorageWrapper storageWrapper, boolean isClientSide) {
        return new UpgradeSlotChangeResult.Success();
    }

    default UpgradeSlotChangeResult canSwapUpgradeFor(ItemStack upgradeStackToPut, int upgradeSlot, IStorageWrapper storageWrapper, boolean isClientSide) {
        return canRemoveUpgradeFrom(storageWrapper, isClientSide);
    }

    /** Upgrades whose items match isConflictingItem may be installed at most maxConflictingAllowed times beside this one. */
    record UpgradeConflictDefinition(Predicate<Item> isConflictingItem, int maxConflictingAllowed, Component errorMessage) {
    }
}
