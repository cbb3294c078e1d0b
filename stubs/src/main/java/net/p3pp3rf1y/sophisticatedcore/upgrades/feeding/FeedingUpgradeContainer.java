// Stand-in for Sophisticated Core's FeedingUpgradeContainer: the feeding upgrade's settings container.
package net.p3pp3rf1y.sophisticatedcore.upgrades.feeding;

import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;

/**
 * Only passes its arguments to the base container, while Sophisticated Core's also adds filter
 * slots and handles settings changes.
 */
public class FeedingUpgradeContainer extends UpgradeContainerBase<FeedingUpgradeWrapper, FeedingUpgradeContainer> {
    public FeedingUpgradeContainer(Player player, int containerId, FeedingUpgradeWrapper wrapper, UpgradeContainerType<FeedingUpgradeWrapper, FeedingUpgradeContainer> type) {
        super(player, containerId, wrapper, type);
    }
}
