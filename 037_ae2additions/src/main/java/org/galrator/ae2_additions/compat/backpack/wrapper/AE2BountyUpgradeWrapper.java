/*
 * Wraps an AE2BountyUpgradeItem stack for a Sophisticated Core storage. It adds no behaviour of
 * its own, so all logic is inherited from UpgradeWrapperBase.
 */
package org.galrator.ae2_additions.compat.backpack.wrapper;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

import org.galrator.ae2_additions.compat.backpack.item.AE2BountyUpgradeItem;

/**
 * AE2 赏金升级的 Wrapper
 */
public class AE2BountyUpgradeWrapper
        extends UpgradeWrapperBase<AE2BountyUpgradeWrapper, AE2BountyUpgradeItem> {

    public AE2BountyUpgradeWrapper(IStorageWrapper storageWrapper,
            ItemStack upgrade,
            Consumer<ItemStack> upgradeSaveHandler) {
        // All three arguments reach the base class unchanged. upgradeSaveHandler is the callback
        // the base class uses to save the upgrade stack.
        super(storageWrapper, upgrade, upgradeSaveHandler);
    }
}
