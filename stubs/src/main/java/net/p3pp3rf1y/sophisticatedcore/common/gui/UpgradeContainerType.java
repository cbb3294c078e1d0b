// Stand-in for Sophisticated Core's UpgradeContainerType: makes an upgrade's settings container.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import net.minecraft.world.entity.player.Player;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeWrapper;

/**
 * Holds a factory, and each create call passes this type into the factory as the new container's
 * type.
 */
public class UpgradeContainerType<W extends IUpgradeWrapper, C extends UpgradeContainerBase<W, C>> {
    private final IFactory<W, C> factory;

    public UpgradeContainerType(IFactory<W, C> factory) {
        this.factory = factory;
    }

    public C create(Player player, int containerId, W wrapper) {
        return factory.create(player, containerId, wrapper, this);
    }

    public interface IFactory<T extends IUpgradeWrapper, V extends UpgradeContainerBase<T, V>> {
        V create(Player player, int containerId, T wrapper, UpgradeContainerType<T, V> type);
    }
}
