// Stand-in for Sophisticated Core's IUpgradeCountLimitConfig: how many upgrades of one kind a storage may hold.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.resources.ResourceLocation;

public interface IUpgradeCountLimitConfig {
    int getMaxUpgradesPerStorage(String storageType, ResourceLocation upgradeRegistryName);
}
