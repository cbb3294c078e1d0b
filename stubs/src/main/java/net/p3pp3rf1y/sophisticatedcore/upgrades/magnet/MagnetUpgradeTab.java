// Stand-in for Sophisticated Core's MagnetUpgradeTab: the magnet's settings tab (not drawn here).
package net.p3pp3rf1y.sophisticatedcore.upgrades.magnet;

import net.p3pp3rf1y.sophisticatedcore.client.gui.StorageScreenBase;
import net.p3pp3rf1y.sophisticatedcore.client.gui.UpgradeSettingsTab;
import net.p3pp3rf1y.sophisticatedcore.client.gui.controls.ButtonDefinition;
import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ContentsFilterType;

public class MagnetUpgradeTab {
    public static class Advanced extends UpgradeSettingsTab<MagnetUpgradeContainer> {
        public Advanced(MagnetUpgradeContainer container, Position position, StorageScreenBase<?> screen, int slotsInRow,
                        ButtonDefinition.Toggle<ContentsFilterType> contentsFilterButton) {
            // Ignores slotsInRow and contentsFilterButton, which Sophisticated Core's tab uses to
            // build its filter controls.
            super(container, position, screen);
        }
    }
}
