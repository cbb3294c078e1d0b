// Stand-in for Sophisticated Core's UpgradeGuiManager: the tab factory of each upgrade container type.
package net.p3pp3rf1y.sophisticatedcore.client.gui;

import java.util.HashMap;
import java.util.Map;

import net.p3pp3rf1y.sophisticatedcore.client.gui.utils.Position;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerBase;
import net.p3pp3rf1y.sophisticatedcore.common.gui.UpgradeContainerType;

public final class UpgradeGuiManager {
    private static final Map<UpgradeContainerType<?, ?>, TabFactory<?>> TABS = new HashMap<>();

    private UpgradeGuiManager() {
    }

    public static synchronized <C extends UpgradeContainerBase<?, ?>> void registerTab(UpgradeContainerType<?, ? extends C> containerType, TabFactory<C> tabFactory) {
        TABS.put(containerType, tabFactory);
    }

    /** The tab for an open upgrade container, or null when its type has none. */
    @SuppressWarnings("unchecked")
    public static synchronized <C extends UpgradeContainerBase<?, ?>> UpgradeSettingsTab<?> getTab(C container, Position position, StorageScreenBase<?> screen) {
        TabFactory<C> factory = (TabFactory<C>) TABS.get(container.getType());
        return factory == null ? null : factory.create(container, position, screen);
    }

    @FunctionalInterface
    public interface TabFactory<C> {
        UpgradeSettingsTab<?> create(C container, Position position, StorageScreenBase<?> screen);
    }
}
