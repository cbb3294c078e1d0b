// Stand-in for Minecraft's MerchantContainer: the two payment slots and the result slot of a trade, kept matched to an offer.
package net.minecraft.world.inventory;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * This stub keeps no future experience for the active trade, which Minecraft's class records and
 * returns from getFutureXp.
 */
public class MerchantContainer implements Container {
    private final Merchant merchant;
    private final NonNullList<ItemStack> itemStacks = NonNullList.m_122780_(3, ItemStack.f_41583_);
    private MerchantOffer activeOffer;
    private int selectionHint;

    public MerchantContainer(Merchant merchant) {
        this.merchant = merchant;
    }

    @Override
    public int m_6643_() {
        return itemStacks.size();
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return itemStacks.get(slot);
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = itemStacks.get(slot);
        if (slot == 2 && !stack.m_41619_()) {
            return ContainerHelper.m_18969_(itemStacks, slot, stack.m_41613_());
        }
        ItemStack taken = ContainerHelper.m_18969_(itemStacks, slot, amount);
        if (!taken.m_41619_() && slot != 2) {
            m_40025_();
        }
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = itemStacks.get(slot);
        itemStacks.set(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        itemStacks.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) {
            stack.m_41764_(m_6893_());
        }
        if (slot != 2) {
            m_40025_();
        }
    }

    @Override
    public boolean m_6542_(Player player) {
        return merchant.m_7962_() == player;
    }

    @Override
    public void m_6596_() {
        m_40025_();
    }

    @Override
    public void m_6211_() {
        itemStacks.clear();
    }

    /** updateSellItem(): puts the result of the offer the payments satisfy into slot 2. */
    public void m_40025_() {
        activeOffer = null;
        ItemStack a = itemStacks.get(0);
        ItemStack b = itemStacks.get(1);
        if (a.m_41619_()) {
            a = b;
            b = ItemStack.f_41583_;
        }
        ItemStack result = ItemStack.f_41583_;
        MerchantOffers offers = merchant.m_6616_();
        if (!a.m_41619_() && offers != null && !offers.isEmpty()) {
            MerchantOffer offer = offers.m_45389_(a, b, selectionHint);
            if (offer == null || offer.m_45380_()) {
                activeOffer = offer;
                offer = offers.m_45389_(b, a, selectionHint);
            }
            if (offer != null && !offer.m_45380_()) {
                activeOffer = offer;
                result = offer.m_45383_();
            }
        }
        // When there are payments but no offers, Minecraft leaves the result slot unchanged, while
        // this stub empties it. This stub also notifies the merchant when both payment slots are
        // empty, which Minecraft does not.
        itemStacks.set(2, result);
        merchant.m_7713_(result);
    }

    /** getActiveOffer() */
    public MerchantOffer m_40033_() {
        return activeOffer;
    }

    /** setSelectionHint(int) */
    public void m_40020_(int hint) {
        this.selectionHint = hint;
        m_40025_();
    }
}
