// Stand-in for Sophisticated Core's FeedingUpgradeTab: the feeding upgrade's settings tab (not drawn here).
package net.p3pp3rf1y.sophisticatedcore.upgrades.feeding;

import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeSettingsTab;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;

public class FeedingUpgradeTab {
    public static class Advanced extends UpgradeSettingsTab<FeedingUpgradeContainer> {
        public Advanced(FeedingUpgradeContainer container, Position position, StorageScreenBase<?> screen, int slotsInRow) {
            super(container, position, screen);
        }
    }
}
