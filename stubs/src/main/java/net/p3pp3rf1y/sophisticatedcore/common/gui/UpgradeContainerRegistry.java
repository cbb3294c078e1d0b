// Stand-in for Sophisticated Core's UpgradeContainerRegistry: the settings container type of each upgrade item.
package net.p3pp3rf1y.sophisticatedcore.common.gui;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * A synchronized static map from upgrade name to container type: registering a name again replaces
 * its type, and an unknown name gives null.
 */
public final class UpgradeContainerRegistry {
    private static final Map<ResourceLocation, UpgradeContainerType<?, ?>> TYPES = new HashMap<>();

    private UpgradeContainerRegistry() {
    }

    public static synchronized void register(ResourceLocation upgradeName, UpgradeContainerType<?, ?> containerType) {
        TYPES.put(upgradeName, containerType);
    }

    public static synchronized UpgradeContainerType<?, ?> get(ResourceLocation upgradeName) {
        return TYPES.get(upgradeName);
    }
}
