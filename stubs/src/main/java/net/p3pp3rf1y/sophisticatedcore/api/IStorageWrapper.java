// Stand-in for Sophisticated Core's IStorageWrapper: a storage (backpack) with its inventory, upgrades and fluid tank.
package net.p3pp3rf1y.sophisticatedcore.api;

import java.util.Optional;

import net.p3pp3rf1y.sophisticatedcore.inventory.ITrackedContentsItemHandler;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeHandler;

public interface IStorageWrapper {
    ITrackedContentsItemHandler getInventoryForUpgradeProcessing();

    UpgradeHandler getUpgradeHandler();

    /** The storage's fluid tank, if it has one. */
    Optional<IStorageFluidHandler> getFluidHandler();
}
