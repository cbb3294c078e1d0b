// Stand-in for Minecraft's ClientSideMerchant: the merchant a client-side trading menu talks to; holds the offers sent to it.
package net.minecraft.world.entity.npc;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class ClientSideMerchant implements Merchant {
    private final Player source;
    private MerchantOffers offers = new MerchantOffers();
    private int xp;

    public ClientSideMerchant(Player source) {
        this.source = source;
    }

    @Override
    public Player m_7962_() {
        return source;
    }

    @Override
    public void m_7189_(Player player) {
    }

    @Override
    public MerchantOffers m_6616_() {
        return offers;
    }

    @Override
    public void m_6255_(MerchantOffers offers) {
        this.offers = offers;
    }

    @Override
    public void m_6996_(MerchantOffer offer) {
        offer.m_45374_();
    }

    @Override
    public void m_7713_(ItemStack stack) {
    }

    @Override
    public int m_7809_() {
        return xp;
    }

    @Override
    public void m_6621_(int xp) {
        this.xp = xp;
    }

    @Override
    public boolean m_7826_() {
        return true;
    }

    @Override
    public SoundEvent m_7596_() {
        return SoundEvents.f_12509_;
    }

    @Override
    public boolean m_183595_() {
        return true;
    }
}
