/*
 * Defines a Sophisticated Core upgrade item with no AE2 binding: it gives the upgrade system one
 * shared TYPE, declares no conflicts, and styles its name and tooltip at ULTIMATE quality through
 * the project's helpers. It does not implement IAE2LinkedItem, so it has no bind step and shows no
 * bound or unbound line.
 */
package org.galrator.ae2_additions.compat.backpack.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2BlankUpgradeWrapper;
import org.galrator.ae2_additions.util.ItemNameStyleHelper;
import org.galrator.ae2_additions.util.TooltipAppendHelper;

public class AE2BlankUpgradeItem extends UpgradeItemBase<AE2BlankUpgradeWrapper> {

    /**
     * One shared type whose factory builds an AE2BlankUpgradeWrapper for each installed upgrade,
     * and getType returns this same instance for every stack of the item.
     */
    public static final UpgradeType<AE2BlankUpgradeWrapper> TYPE =
            new UpgradeType<>(AE2BlankUpgradeWrapper::new);

    public AE2BlankUpgradeItem(IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(upgradeTypeLimitConfig);
    }

    @Override
    public UpgradeType<AE2BlankUpgradeWrapper> getType() {
        return TYPE;
    }

    @Override
    public List<IUpgradeItem.UpgradeConflictDefinition> getUpgradeConflicts() {
        // An empty immutable list means no other upgrade blocks installing this one next to it.
        return List.of();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        // The inherited result is passed through ItemNameStyleHelper so the returned component
        // carries ULTIMATE quality styling.
        return ItemNameStyleHelper.style(
                super.m_7626_(stack),
                ItemNameStyleHelper.NameQuality.ULTIMATE);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // super.m_7373_ is never called, so the only lines added are the helper's quality line and
        // the description key.
        TooltipAppendHelper.appendQualityAndDescription(
                tooltip,
                ItemNameStyleHelper.NameQuality.ULTIMATE,
                "item.ae2_additions.ae2_blank_upgrade.tooltip.description",
                false);
    }
}
