// Stand-in for Sophisticated Backpacks' RefillUpgradeItem: the refill upgrade, with its filter size.
package net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill;

import java.util.List;
import java.util.function.IntSupplier;

import net.p3pp3rf1y.sophisticatedbackpacks.Config;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

public class RefillUpgradeItem extends UpgradeItemBase<RefillUpgradeWrapper> {
    private static final UpgradeType<RefillUpgradeWrapper> TYPE = new UpgradeType<>(RefillUpgradeWrapper::new);
    private final IntSupplier filterSlotCount;

    /** Target slot selection and block picking are screen features, not kept here. */
    public RefillUpgradeItem(IntSupplier filterSlotCount, boolean allowsTargetSlotSelection, boolean supportsBlockPick) {
        super(Config.SERVER.maxUpgradesPerStorage);
        this.filterSlotCount = filterSlotCount;
    }

    @Override
    public UpgradeType<RefillUpgradeWrapper> getType() {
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
