// Stand-in for Sophisticated Core's PickupUpgradeTab: the pickup upgrade's settings tab (not drawn here).
package net.p3pp3rf1y.sophisticatedcore.upgrades.pickup;

import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeSettingsTab;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinition;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilteredUpgradeContainer;

public class PickupUpgradeTab {
    public static class Advanced extends UpgradeSettingsTab<ContentsFilteredUpgradeContainer<PickupUpgradeWrapper>> {
        public Advanced(ContentsFilteredUpgradeContainer<PickupUpgradeWrapper> container, Position position, StorageScreenBase<?> screen,
                        int slotsInRow, ButtonDefinition.Toggle<ContentsFilterType> contentsFilterButton) {
            // Ignores slotsInRow and contentsFilterButton, which Sophisticated Core's tab uses to
            // build its filter controls.
            super(container, position, screen);
        }
    }
}
