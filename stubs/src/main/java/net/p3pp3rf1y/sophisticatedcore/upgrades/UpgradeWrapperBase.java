// Stand-in for Sophisticated Core's UpgradeWrapperBase: the wrapper of one installed upgrade stack; its settings
// (enabled, cooldown) live in that stack's NBT and every change goes to the storage through the save handler.
package net.p3pp3rf1y.sophisticatedcore.upgrades;

import java.util.function.Consumer;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.p3pp3rf1y.sophisticatedcore.api.IStorageWrapper;

public abstract class UpgradeWrapperBase<W extends IUpgradeWrapper, T extends UpgradeItemBase<W>> implements IUpgradeWrapper {
    protected final IStorageWrapper storageWrapper;
    protected final ItemStack upgrade;
    protected final T upgradeItem;
    protected final Consumer<ItemStack> upgradeSaveHandler;

    @SuppressWarnings("unchecked")
    protected UpgradeWrapperBase(IStorageWrapper storageWrapper, ItemStack upgrade, Consumer<ItemStack> upgradeSaveHandler) {
        this.storageWrapper = storageWrapper;
        this.upgrade = upgrade;
        this.upgradeItem = (T) upgrade.m_41720_();
        this.upgradeSaveHandler = upgradeSaveHandler;
    }

    @Override
    public ItemStack getUpgradeStack() {
        return upgrade;
    }

    @Override
    public boolean isEnabled() {
        CompoundTag tag = upgrade.m_41783_();
        return tag == null || !tag.m_128441_("enabled") || tag.m_128471_("enabled");
    }

    public void setEnabled(boolean enabled) {
        upgrade.m_41784_().m_128379_("enabled", enabled);
        save();
    }

    protected void save() {
        upgradeSaveHandler.accept(upgrade);
    }

    /** Whether the level's game time has not yet reached the cooldown set last. */
    public boolean isInCooldown(Level level) {
        CompoundTag tag = upgrade.m_41783_();
        return tag != null && level.m_46467_() < tag.m_128454_("cooldownTime");
    }

    protected void setCooldown(Level level, int cooldown) {
        upgrade.m_41784_().m_128356_("cooldownTime", level.m_46467_() + cooldown);
        save();
    }
}
