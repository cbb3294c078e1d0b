// Stand-in for Sophisticated Core's UpgradeItemBase: an upgrade item; it refuses to go into a storage that already
// holds as many of it as the count limit allows, or too many upgrades it conflicts with.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeSlotChangeResult;

public abstract class UpgradeItemBase<T extends IUpgradeWrapper> extends Item implements IUpgradeItem<T> {
    private final IUpgradeCountLimitConfig upgradeTypeLimitConfig;

    protected UpgradeItemBase(IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(new Item.Properties());
        this.upgradeTypeLimitConfig = upgradeTypeLimitConfig;
    }

    @Override
    public UpgradeSlotChangeResult canAddUpgradeTo(IStorageWrapper storageWrapper, ItemStack upgradeStack, boolean firstLevelStorage, boolean isClientSide) {
        UpgradeHandler upgrades = storageWrapper.getUpgradeHandler();
        int limit = upgradeTypeLimitConfig.getMaxUpgradesPerStorage("backpack", ForgeRegistries.ITEMS.getKey(this));
        if (upgrades.countItems(i -> i == this) >= limit)
            return new UpgradeSlotChangeResult.Fail(Component.m_237110_("gui.sophisticatedcore.upgrade_slot.error.upgrade_limit", limit));
        for (UpgradeConflictDefinition conflict : getUpgradeConflicts()) {
            if (upgrades.countItems(conflict.isConflictingItem()) > conflict.maxConflictingAllowed())
                return new UpgradeSlotChangeResult.Fail(conflict.errorMessage());
        }
        return new UpgradeSlotChangeResult.Success();
    }
}
