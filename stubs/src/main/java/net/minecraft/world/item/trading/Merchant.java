// Stand-in for Minecraft's Merchant: something that trades offers with a player.
package net.minecraft.world.item.trading;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Merchant {
    /** setTradingPlayer(Player) */
    void m_7189_(Player player);

    /** getTradingPlayer() */
    Player m_7962_();

    /** getOffers() */
    MerchantOffers m_6616_();

    /** overrideOffers(MerchantOffers) */
    void m_6255_(MerchantOffers offers);

    /** notifyTrade(MerchantOffer) */
    void m_6996_(MerchantOffer offer);

    /** notifyTradeUpdated(ItemStack) */
    void m_7713_(ItemStack stack);

    /** getVillagerXp() */
    int m_7809_();

    /** overrideXp(int) */
    void m_6621_(int xp);

    /** showProgressBar() */
    boolean m_7826_();

    /** getNotifyTradeSound() */
    SoundEvent m_7596_();

    /** isClientSide() */
    boolean m_183595_();
}
