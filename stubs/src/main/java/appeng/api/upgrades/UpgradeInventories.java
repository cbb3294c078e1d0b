// Stand-in for AE2's UpgradeInventories: upgrade slots kept in an item stack's NBT ("upgrades", one saved stack per
// slot).
package appeng.api.upgrades;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class UpgradeInventories {
    private UpgradeInventories() {
    }

    public static IUpgradeInventory forItem(ItemStack stack, int maxUpgrades) {
        return new ItemUpgradeInventory(stack, maxUpgrades);
    }

    private record ItemUpgradeInventory(ItemStack stack, int size) implements IUpgradeInventory {
        @Override
        public ItemStack getStackInSlot(int slot) {
            CompoundTag tag = stack.m_41783_();
            if (tag == null || slot < 0 || slot >= size) return ItemStack.f_41583_;
            ListTag list = tag.m_128437_("upgrades", 10);
            return slot < list.size() ? ItemStack.m_41712_(list.m_128728_(slot)) : ItemStack.f_41583_;
        }

        @Override
        public boolean isInstalled(ItemLike upgradeCard) {
            for (int i = 0; i < size; i++) if (getStackInSlot(i).m_41720_() == upgradeCard.m_5456_()) return true;
            return false;
        }
    }
}
