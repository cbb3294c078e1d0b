// Stand-in for Sophisticated Core's UpgradeContainerBase: the server side of an upgrade's settings tab.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;

/**
 * This stub holds no slots and handles no messages, unlike the library's base container.
 */
public abstract class UpgradeContainerBase<W extends IUpgradeWrapper, C extends UpgradeContainerBase<W, C>> {
    protected final Player player;
    protected final int upgradeContainerId;
    protected W upgradeWrapper;
    private final UpgradeContainerType<W, C> type;

    protected UpgradeContainerBase(Player player, int upgradeContainerId, W upgradeWrapper, UpgradeContainerType<W, C> type) {
        this.player = player;
        this.upgradeContainerId = upgradeContainerId;
        this.upgradeWrapper = upgradeWrapper;
        this.type = type;
    }

    public UpgradeContainerType<W, C> getType() {
        return type;
    }
}
