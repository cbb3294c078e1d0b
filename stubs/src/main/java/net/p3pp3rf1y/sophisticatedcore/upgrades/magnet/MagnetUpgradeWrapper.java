// Stand-in for Sophisticated Core's MagnetUpgradeWrapper: the magnet's settings (filter, pick up items, pick up xp;
// kept in the upgrade stack's NBT). The stock magnet's own pulling is not rebuilt: its tick does nothing here.
package net.p3pp3rf1y.sophisticatedcore.upgrades.magnet;

import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.FilterLogic;
import net.p3pp3rf1y.sophisticatedcore.upgrades.ITickableUpgrade;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeWrapperBase;

public class MagnetUpgradeWrapper extends UpgradeWrapperBase<MagnetUpgradeWrapper, MagnetUpgradeItem> implements ITickableUpgrade {
    private final FilterLogic filterLogic;

    public MagnetUpgradeWrapper(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        filterLogic = new FilterLogic(upgrade, upgradeSaveHandler, upgradeItem.getFilterSlotCount());
    }

    public FilterLogic getFilterLogic() {
        return filterLogic;
    }

    public boolean shouldPickupItems() {
        CompoundTag tag = upgrade.m_41783_();
        return tag == null || !tag.m_128441_("pickupItems") || tag.m_128471_("pickupItems");
    }

    public boolean shouldPickupXp() {
        CompoundTag tag = upgrade.m_41783_();
        return tag == null || !tag.m_128441_("pickupXp") || tag.m_128471_("pickupXp");
    }

    @Override
    public void tick(Entity entity, Level level, BlockPos pos) {
    }
}
