// Stand-in for Sophisticated Core's FeedingUpgradeWrapper: the feeding upgrade's settings (filter, hunger level to
// feed at, feed at once when hurt; kept in the upgrade stack's NBT). The stock upgrade's own feeding from the storage
// is not rebuilt: its tick does nothing here.
package net.p3pp3rf1y.sophisticatedcore.upgrades.feeding;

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

public class FeedingUpgradeWrapper extends UpgradeWrapperBase<FeedingUpgradeWrapper, FeedingUpgradeItem> implements ITickableUpgrade {
    private final FilterLogic filterLogic;

    public FeedingUpgradeWrapper(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        super(storageWrapper, upgrade, upgradeSaveHandler);
        filterLogic = new FilterLogic(upgrade, upgradeSaveHandler, upgradeItem.getFilterSlotCount());
    }

    public FilterLogic getFilterLogic() {
        return filterLogic;
    }

    public HungerLevel getFeedAtHungerLevel() {
        CompoundTag tag = upgrade.m_41783_();
        return tag != null && tag.m_128441_("feedAtHungerLevel") ? HungerLevel.valueOf(tag.m_128461_("feedAtHungerLevel")) : HungerLevel.HALF;
    }

    public boolean shouldFeedImmediatelyWhenHurt() {
        CompoundTag tag = upgrade.m_41783_();
        return tag == null || !tag.m_128441_("feedImmediatelyWhenHurt") || tag.m_128471_("feedImmediatelyWhenHurt");
    }

    @Override
    public void tick(Entity entity, Level level, BlockPos pos) {
    }
}
