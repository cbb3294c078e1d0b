// Stand-in for Sophisticated Core's UpgradeSettingsTab: the client tab showing an upgrade's settings (not drawn here).
package net.p3pp3rf1y.sophisticatedcore.client.gui;

import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;

public abstract class UpgradeSettingsTab<C extends UpgradeContainerBase<?, ?>> {
    protected final C container;
    protected final Position position;
    protected final StorageScreenBase<?> screen;

    protected UpgradeSettingsTab(C container, Position position, StorageScreenBase<?> screen) {
        this.container = container;
        this.position = position;
        this.screen = screen;
    }
}
