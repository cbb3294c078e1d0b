// Stand-in for Sophisticated Backpacks' RefillUpgradeContainer: the refill upgrade's settings container.
package net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill;

import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;

/**
 * Passes its arguments straight to the base settings container and adds no state of its own.
 */
public class RefillUpgradeContainer extends UpgradeContainerBase<RefillUpgradeWrapper, RefillUpgradeContainer> {
    public RefillUpgradeContainer(Player player, int containerId, RefillUpgradeWrapper wrapper, UpgradeContainerType<RefillUpgradeWrapper, RefillUpgradeContainer> type) {
        super(player, containerId, wrapper, type);
    }
}
