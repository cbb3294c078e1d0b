// Stand-in for Minecraft's MerchantResultSlot: the trade result slot; taking from it pays the costs and notifies the merchant.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;

public class MerchantResultSlot extends Slot {
    private final MerchantContainer slots;
    private final Merchant merchant;

    public MerchantResultSlot(Player player, Merchant merchant, MerchantContainer slots, int slot, int x, int y) {
        super(slots, slot, x, y);
        this.merchant = merchant;
        this.slots = slots;
    }

    @Override
    public boolean m_5857_(ItemStack stack) {
        return false;
    }

    @Override
    public void m_142406_(Player player, ItemStack stack) {
        MerchantOffer offer = slots.m_40033_();
        if (offer != null) {
            ItemStack a = slots.m_8020_(0);
            ItemStack b = slots.m_8020_(1);
            // Unlike Minecraft, a completed trade here awards the player no trade statistic.
            if (offer.m_45361_(a, b) || offer.m_45361_(b, a)) {
                merchant.m_6996_(offer);
                slots.m_6836_(0, a);
                slots.m_6836_(1, b);
            }
            merchant.m_6621_(merchant.m_7809_() + offer.m_45379_());
        }
    }
}
