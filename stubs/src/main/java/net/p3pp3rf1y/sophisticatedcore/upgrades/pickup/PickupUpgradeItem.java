// Stand-in for Sophisticated Core's PickupUpgradeItem: the pickup upgrade, with its filter size.
package net.p3pp3rf1y.sophisticatedcore.upgrades.pickup;

import java.util.List;
import java.util.function.IntSupplier;

import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

public class PickupUpgradeItem extends UpgradeItemBase<PickupUpgradeWrapper> {
    private static final UpgradeType<PickupUpgradeWrapper> TYPE = new UpgradeType<>(PickupUpgradeWrapper::new);
    private final IntSupplier filterSlotCount;

    public PickupUpgradeItem(IntSupplier filterSlotCount, IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(upgradeTypeLimitConfig);
        this.filterSlotCount = filterSlotCount;
    }

    @Override
    public UpgradeType<PickupUpgradeWrapper> getType() {
        return TYPE;
    }

    @Override
    public List<UpgradeConflictDefinition> getUpgradeConflicts() {
        return List.of();
    }

    public int getFilterSlotCount() {
        return filterSlotCount.getAsInt();
    }
}
