// Stand-in for Sophisticated Core's FeedingUpgradeItem: the feeding upgrade, with its filter size.
package net.p3pp3rf1y.sophisticatedcore.upgrades.feeding;

import java.util.List;
import java.util.function.IntSupplier;

import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

public class FeedingUpgradeItem extends UpgradeItemBase<FeedingUpgradeWrapper> {
    private static final UpgradeType<FeedingUpgradeWrapper> TYPE = new UpgradeType<>(FeedingUpgradeWrapper::new);
    private final IntSupplier filterSlotCount;

    public FeedingUpgradeItem(IntSupplier filterSlotCount, IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(upgradeTypeLimitConfig);
        this.filterSlotCount = filterSlotCount;
    }

    @Override
    public UpgradeType<FeedingUpgradeWrapper> getType() {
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
