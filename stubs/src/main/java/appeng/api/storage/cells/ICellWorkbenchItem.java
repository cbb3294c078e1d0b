// Stand-in for AE2's ICellWorkbenchItem: a cell whose upgrades, partition config and fuzzy mode the cell workbench
// edits.
package appeng.api.storage.cells;

import appeng.api.config.FuzzyMode;
import appeng.api.upgrades.IUpgradeInventory;
import appeng.util.ConfigInventory;

import net.minecraft.world.item.ItemStack;

public interface ICellWorkbenchItem {
    IUpgradeInventory getUpgrades(ItemStack is);

    ConfigInventory getConfigInventory(ItemStack is);

    FuzzyMode getFuzzyMode(ItemStack is);

    void setFuzzyMode(ItemStack is, FuzzyMode fzMode);
}
