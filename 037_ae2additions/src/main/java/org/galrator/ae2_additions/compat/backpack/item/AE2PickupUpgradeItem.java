/*
 * Extends Sophisticated Core's pickup upgrade item with an AE2 controller binding and a styled
 * name and tooltip. The filter slot supplier and count limit config go straight to the base, and
 * getType returns a type whose factory builds AE2PickupUpgradeWrapper. IAE2LinkedItem supplies the
 * bind on use, the bound check and the bound-state tooltip line.
 */
package org.galrator.ae2_additions.compat.backpack.item;

import java.util.List;
import java.util.function.IntSupplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.upgrades.pickup.PickupUpgradeWrapper;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2PickupUpgradeWrapper;
import org.galrator.ae2_additions.util.ItemNameStyleHelper;
import org.galrator.ae2_additions.util.TooltipAppendHelper;

public class AE2PickupUpgradeItem extends PickupUpgradeItem implements IAE2LinkedItem {

    /**
     * PickupUpgradeWrapper is the type argument so getType still overrides the base method, while
     * the factory creates AE2PickupUpgradeWrapper for each installed upgrade.
     */
    public static final UpgradeType<PickupUpgradeWrapper> TYPE =
            new UpgradeType<>(AE2PickupUpgradeWrapper::new);

    public AE2PickupUpgradeItem(IntSupplier filterSlotCount, IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(filterSlotCount, upgradeTypeLimitConfig);
    }

    @Override public UpgradeType<PickupUpgradeWrapper> getType() { return TYPE; }

    @Override
    public Component m_7626_(ItemStack stack) {
        return ItemNameStyleHelper.style(
                super.m_7626_(stack),
                ItemNameStyleHelper.NameQuality.ULTIMATE);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Returns true whenever a binding is stored, and otherwise falls back to the inherited
        // answer.
        return isBound(stack) || super.m_5812_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // A successful bind returns SUCCESS at once; any PASS, including one on a non-controller
        // block, hands the use to the base class.
        InteractionResult result = handleBind(ctx);
        if (result != InteractionResult.PASS) return result;
        return super.m_6225_(ctx);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // The base lines stay first; the bound line and then the quality, description and hint
        // lines are appended after them.
        super.m_7373_(stack, level, tooltip, flag);
        addBoundInfo(stack, tooltip);
        TooltipAppendHelper.appendQualityAndDescription(
                tooltip,
                ItemNameStyleHelper.NameQuality.ULTIMATE,
                "item.ae2_additions.ae2_pickup_upgrade.tooltip.description",
                "item.ae2_additions.ae2_pickup_upgrade.tooltip.hint",
                false);
    }
}
