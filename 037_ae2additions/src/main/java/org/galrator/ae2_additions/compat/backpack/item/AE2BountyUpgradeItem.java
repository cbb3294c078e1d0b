/*
 * Defines an upgrade item built on UpgradeItemBase whose wrapper is AE2BountyUpgradeWrapper and
 * which can be bound to an AE2 controller through IAE2LinkedItem. m_6225_ tries the bind first and
 * falls back to the inherited behavior only when the bind passes. m_5812_ reports true for any
 * bound stack, and the tooltip adds the bound state before the quality and description lines.
 */
package org.galrator.ae2_additions.compat.backpack.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeItemBase;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2BountyUpgradeWrapper;
import org.galrator.ae2_additions.util.ItemNameStyleHelper;
import org.galrator.ae2_additions.util.TooltipAppendHelper;

public class AE2BountyUpgradeItem extends UpgradeItemBase<AE2BountyUpgradeWrapper> implements IAE2LinkedItem {

    /**
     * Shared type whose factory makes one AE2BountyUpgradeWrapper per installed upgrade; getType
     * hands out this single instance.
     */
    public static final UpgradeType<AE2BountyUpgradeWrapper> TYPE =
            new UpgradeType<>(AE2BountyUpgradeWrapper::new);

    public AE2BountyUpgradeItem(IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(upgradeTypeLimitConfig);
    }

    @Override
    public UpgradeType<AE2BountyUpgradeWrapper> getType() {
        return TYPE;
    }

    @Override
    public List<IUpgradeItem.UpgradeConflictDefinition> getUpgradeConflicts() {
        // No conflict definitions, so this upgrade can be installed beside any other.
        return List.of();
    }

    @Override
    public Component m_7626_(ItemStack stack) {
        return ItemNameStyleHelper.style(
                super.m_7626_(stack),
                ItemNameStyleHelper.NameQuality.ULTIMATE);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // A bound stack always gives true without consulting the base; an unbound one defers to
        // the inherited check.
        return isBound(stack) || super.m_5812_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // handleBind returns SUCCESS after binding to a controller and PASS in every other case,
        // so any non-PASS result ends the call before the inherited handling runs.
        InteractionResult result = handleBind(ctx);
        if (result != InteractionResult.PASS) {
            return result;
        }
        return super.m_6225_(ctx);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The bound line comes first, and since super.m_7373_ is not called, the only other lines
        // are the helper's quality and description.
        addBoundInfo(stack, tooltip);
        TooltipAppendHelper.appendQualityAndDescription(
                tooltip,
                ItemNameStyleHelper.NameQuality.ULTIMATE,
                "item.ae2_additions.ae2_bounty_upgrade.tooltip.description",
                false);
    }
}
