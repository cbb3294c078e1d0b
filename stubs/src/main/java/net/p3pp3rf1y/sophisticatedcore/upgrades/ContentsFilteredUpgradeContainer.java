// Stand-in for Sophisticated Core's ContentsFilteredUpgradeContainer: the settings container of an upgrade with a
// contents filter.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;

public class ContentsFilteredUpgradeContainer<W extends IUpgradeWrapper> extends UpgradeContainerBase<W, ContentsFilteredUpgradeContainer<W>> {
    public ContentsFilteredUpgradeContainer(Player player, int containerId, W wrapper, UpgradeContainerType<W, ContentsFilteredUpgradeContainer<W>> type) {
        super(player, containerId, wrapper, type);
    }
}
