// Stand-in for Sophisticated Core's MagnetUpgradeContainer: the magnet's settings container.
package net.p3pp3rf1y.sophisticatedcore.upgrades.magnet;

import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;

/**
 * Only passes its arguments to the base container, while Sophisticated Core's also adds filter
 * slots and item and xp toggles.
 */
public class MagnetUpgradeContainer extends UpgradeContainerBase<MagnetUpgradeWrapper, MagnetUpgradeContainer> {
    public MagnetUpgradeContainer(Player player, int containerId, MagnetUpgradeWrapper wrapper, UpgradeContainerType<MagnetUpgradeWrapper, MagnetUpgradeContainer> type) {
        super(player, containerId, wrapper, type);
    }
}
