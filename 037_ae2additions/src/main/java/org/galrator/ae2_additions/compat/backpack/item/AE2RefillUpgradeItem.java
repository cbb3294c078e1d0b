/*
 * Extends the backpack refill upgrade item with an AE2 controller binding and a styled name and
 * tooltip. getType returns a type whose factory builds AE2RefillUpgradeWrapper, and IAE2LinkedItem
 * supplies binding, the bound check and the bound-state tooltip line.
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
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill.RefillUpgradeItem;
import net.p3pp3rf1y.sophisticatedbackpacks.upgrades.refill.RefillUpgradeWrapper;
import net.p3pp3rf1y.sophisticatedcore.upgrades.UpgradeType;

import org.jetbrains.annotations.Nullable;
import org.galrator.ae2_additions.compat.backpack.wrapper.AE2RefillUpgradeWrapper;
import org.galrator.ae2_additions.util.ItemNameStyleHelper;
import org.galrator.ae2_additions.util.TooltipAppendHelper;

public class AE2RefillUpgradeItem extends RefillUpgradeItem implements IAE2LinkedItem {

    /**
     * RefillUpgradeWrapper is the type argument so the getType override matches the base, while
     * each installed upgrade gets an AE2RefillUpgradeWrapper.
     */
    public static final UpgradeType<RefillUpgradeWrapper> TYPE =
            new UpgradeType<>(AE2RefillUpgradeWrapper::new);

    public AE2RefillUpgradeItem(IntSupplier filterSlotCount) {
        // No count limit config is taken here; only the filter slot supplier varies, and the two
        // fixed booleans go straight to RefillUpgradeItem's constructor.
        super(filterSlotCount, true, false);
    }

    @Override public UpgradeType<RefillUpgradeWrapper> getType() { return TYPE; }

    @Override
    public Component m_7626_(ItemStack stack) {
        return ItemNameStyleHelper.style(
                super.m_7626_(stack),
                ItemNameStyleHelper.NameQuality.ULTIMATE);
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        // True for any bound stack regardless of the base; unbound stacks use the inherited check.
        return isBound(stack) || super.m_5812_(stack);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext ctx) {
        // Binding takes priority: the base use-on logic runs only when handleBind returns PASS.
        InteractionResult result = handleBind(ctx);
        if (result != InteractionResult.PASS) return result;
        return super.m_6225_(ctx);
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Base lines first, then the bound line, then quality, description and hint, so the
        // helper's lines end the tooltip.
        super.m_7373_(stack, level, tooltip, flag);
        addBoundInfo(stack, tooltip);
        TooltipAppendHelper.appendQualityAndDescription(
                tooltip,
                ItemNameStyleHelper.NameQuality.ULTIMATE,
                "item.ae2_additions.ae2_refill_upgrade.tooltip.description",
                "item.ae2_additions.ae2_refill_upgrade.tooltip.hint",
                false);
    }
}
