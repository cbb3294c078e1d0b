/*
 * Extends Sophisticated Core's feeding upgrade item with an AE2 controller binding and a styled
 * name and tooltip. The filter slot supplier and count limit config pass straight to the base,
 * while getType swaps in a type whose factory builds AE2FeedingUpgradeWrapper. Binding, the bound
 * check and the bound-state tooltip line come from IAE2LinkedItem's defaults.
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
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.FeedingUpgradeItem;
import net.p3pp3rf1y.sophisticatedcore.upgrades.feeding.FeedingUpgradeWrapper;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2FeedingUpgradeWrapper;
import org.galrator.ae2_additions.util.ItemNameStyleHelper;
import org.galrator.ae2_additions.util.TooltipAppendHelper;

public class AE2FeedingUpgradeItem extends FeedingUpgradeItem implements IAE2LinkedItem {

    /**
     * Typed with FeedingUpgradeWrapper rather than the AE2 subclass so the getType override
     * matches the base signature, while the factory still builds the AE2 wrapper.
     */
    public static final UpgradeType<FeedingUpgradeWrapper> TYPE =
            new UpgradeType<>(AE2FeedingUpgradeWrapper::new);

    public AE2FeedingUpgradeItem(IntSupplier filterSlotCount, IUpgradeCountLimitConfig upgradeTypeLimitConfig) {
        super(filterSlotCount, upgradeTypeLimitConfig);
    }

    @Override public UpgradeType<FeedingUpgradeWrapper> getType() { return TYPE; }

    @Override
    public Component m_7626_(ItemStack stack) {
        return ItemNameStyleHelper.style(
                super.m_7626_(stack),
                ItemNameStyleHelper.NameQuality.ULTIMATE);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // Binding alone makes this true; for an unbound stack the base result stands.
        return isBound(stack) || super.m_5812_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // Only a PASS from handleBind lets the base use-on logic run; a successful bind on a
        // controller returns SUCCESS here.
        InteractionResult result = handleBind(ctx);
        if (result != InteractionResult.PASS) return result;
        return super.m_6225_(ctx);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Base tooltip lines come first, then the bound line, then quality, description and hint,
        // so everything this class adds sits after the base's lines.
        super.m_7373_(stack, level, tooltip, flag);
        addBoundInfo(stack, tooltip);
        TooltipAppendHelper.appendQualityAndDescription(
                tooltip,
                ItemNameStyleHelper.NameQuality.ULTIMATE,
                "item.ae2_additions.ae2_feeding_upgrade.tooltip.description",
                "item.ae2_additions.ae2_feeding_upgrade.tooltip.hint",
                false);
    }
}
