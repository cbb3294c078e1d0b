// Stand-in for AE2's IUpgradeInventory: the upgrade card slots of a machine or item.
package appeng.api.upgrades;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public interface IUpgradeInventory {
    int size();

    ItemStack getStackInSlot(int slot);

    boolean isInstalled(ItemLike upgradeCard);
}
