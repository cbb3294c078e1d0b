// Stand-in for Sophisticated Core's IUpgradeWrapper: the live logic of one upgrade installed in a storage.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import net.minecraft.world.item.ItemStack;

public interface IUpgradeWrapper {
    ItemStack getUpgradeStack();

    boolean isEnabled();

    default boolean hideSettingsTab() {
        return false;
    }
}
