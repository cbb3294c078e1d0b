/*
 * Defines an upgrade item built on UpgradeItemBase whose wrapper is AE2SelectUpgradeWrapper and
 * which can be bound to an AE2 controller through IAE2LinkedItem. Use-on tries the bind before the
 * inherited behavior, m_5812_ is true for bound stacks, and the tooltip adds the bound state, then
 * quality, description and hint. The hint call also passes a key name taken from
 * TooltipKeyNameHelper.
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
import org.galrator.ae2_additions.client.TooltipKeyNameHelper;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2SelectUpgradeWrapper;
import org.galrator.ae2_additions.util.ItemNameStyleHelper;
import org.galrator.ae2_additions.util.TooltipAppendHelper;

public class AE2SelectUpgradeItem extends UpgradeItemBase<AE2SelectUpgradeWrapper>
        implements IAE2LinkedItem {

    /**
     * Shared type whose factory creates an AE2SelectUpgradeWrapper for each installed upgrade;
     * every stack returns this one instance from getType.
     */
    public static final UpgradeType<AE2SelectUpgradeWrapper> TYPE =
            new UpgradeType<>(AE2SelectUpgradeWrapper::new);

    public AE2SelectUpgradeItem(IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(upgradeTypeLimitConfig);
    }

    @Override
    public UpgradeType<AE2SelectUpgradeWrapper> getType() {
        return TYPE;
    }

    @Override
    public List<IUpgradeItem.UpgradeConflictDefinition> getUpgradeConflicts() {
        // An empty conflict list places no restriction on which other upgrades may be installed
        // alongside.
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
        // Being bound is enough for true; otherwise the inherited check decides.
        return isBound(stack) || super.m_5812_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // handleBind gives SUCCESS after binding to a controller, which is returned as is; only
        // PASS reaches the inherited handling.
        InteractionResult result = handleBind(ctx);
        if (result != InteractionResult.PASS) {
            return result;
        }
        return super.m_6225_(ctx);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // super.m_7373_ is not called, so the bound line is the first one this item contributes.
        addBoundInfo(stack, tooltip);
        // Unlike the other items, an extra argument is passed: the name returned by
        // TooltipKeyNameHelper.getTerminalPickKeyName(), after the flag.
        TooltipAppendHelper.appendQualityAndDescription(
                tooltip,
                ItemNameStyleHelper.NameQuality.ULTIMATE,
                "item.ae2_additions.ae2_select_upgrade.tooltip.description",
                "item.ae2_additions.ae2_select_upgrade.tooltip.hint",
                false,
                TooltipKeyNameHelper.getTerminalPickKeyName());
    }
}
