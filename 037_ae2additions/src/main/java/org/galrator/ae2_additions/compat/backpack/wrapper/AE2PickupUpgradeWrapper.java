/*
 * Overrides the pickup upgrade so that matching stacks go straight into an AE2 grid found through
 * AE2Bridge. The inherited behaviour is used when no grid is available. The returned stack is the
 * part that was not taken, and simulate is passed through to whichever path handles the stack.
 */
package org.galrator.ae2_additions.compat.backpack.wrapper;

import appeng.api.networking.IGrid;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeWrapper;

import org.galrator.ae2_additions.compat.backpack.core.AE2Bridge;
import org.galrator.ae2_additions.util.DebugLogger;

public class AE2PickupUpgradeWrapper extends PickupUpgradeWrapper {

    public AE2PickupUpgradeWrapper(IStorageWrapper storageWrapper,
            ItemStack upgrade,
            Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        DebugLogger.info("AE2PickupUpgradeWrapper 已创建");
    }

    @Override
    public ItemStack pickup(Level world, ItemStack stack, boolean simulate) {
        // A stack that fails the filter is returned whole, which means nothing was picked up.
        if (!getFilterLogic().matchesFilter(stack)) {
            return stack;
        }

        // 获取网络（on-demand）
        IGrid grid = AE2Bridge.getGrid(world, this.upgrade);
        // The grid is looked up on each call, so pickup switches between the grid and the
        // inherited path as the network comes and goes.
        if (grid == null) {
            // 没有网络，使用默认行为
            return super.pickup(world, stack, simulate);
        }

        // 有网络，直接插入到 AE2
        return AE2Bridge.tryInsertItemStack(grid, stack, simulate);
    }
}
