// Stand-in for Sophisticated Backpacks' RefillUpgradeTab: the refill upgrade's settings tab (not drawn here).
package net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill;

import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeSettingsTab;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;

public class RefillUpgradeTab {
    public static class Advanced extends UpgradeSettingsTab<RefillUpgradeContainer> {
        public Advanced(RefillUpgradeContainer container, Position position, StorageScreenBase<?> screen, int slotsInRow) {
            super(container, position, screen);
        }
    }
}
