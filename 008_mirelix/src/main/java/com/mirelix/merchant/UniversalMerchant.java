package com.mirelix.merchant;

import com.mirelix.capability.IMireLix;

import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/**
 * A {@link Merchant} implementation that reads its {@link MerchantOffers} from an
 * {@link IMireLix} capability attached to any entity.
 *
 * <p>There is no profession, level, or experience tracking — the offers alone
 * determine what is for sale.
 */
public class UniversalMerchant implements Merchant {

    /**
     * Not final because m_7189_ may reassign it; faction functions use whichever player is stored
     * here.
     */
    private Player             tradingPlayer;
    private final IMireLix   trader;
    /** The trader entity, used for faction function triggering. May be null. */
    private final Entity       traderEntity;

    /** Faction tags that trigger a trade function. */
    private static final List<String> FACTION_TAGS =
            List.of("scav", "imax", "luna", "auto", "pirate", "republic", "collective");

    /**
     * @param player       the player who opened the GUI
     * @param trader       the capability holding offer data (used for offer reads/writes)
     * @param traderEntity the entity that holds the capability — used to trigger faction
     *                     functions. Pass {@code null} if not available (faction rep will
     *                     be skipped).
     */
    public UniversalMerchant(Player player, IMireLix trader, Entity traderEntity) {
        this.tradingPlayer = player;
        this.trader        = trader;
        this.traderEntity  = traderEntity;
    }

    /** Convenience constructor without an entity reference (faction rep disabled). */
    public UniversalMerchant(Player player, IMireLix trader) {
        // With a null entity, applyFactionReputation returns at once, so no faction function runs.
        this(player, trader, null);
    }

    // -----------------------------------------------------------------------
    // Merchant contract
    // -----------------------------------------------------------------------

    public void m_7189_(Player player) {
        this.tradingPlayer = player;
    }

    public Player m_7962_() {
        return tradingPlayer;
    }

    @Override
    public MerchantOffers m_6616_() {
        return trader.getOffers();
    }

    @Override
    public void m_6996_(MerchantOffer offer) {
        // Called once per trade; the menu's bulk shift-click depends on one call per unit.
        offer.m_45374_();      // increment uses — called once per successful trade
        trader.setOffers(m_6616_());   // write offers back to capability → NBT
        // Runs after offers are written back, once for every trade.
        applyFactionReputation();
    }

    /**
     * Runs {@code factions:trades/traded_<faction>} for every faction tag the trader
     * entity has. For example, a trader with tag {@code "scav"} will run
     * {@code factions:trades/traded_scav}. The function runs as the trading player.
     */
    private void applyFactionReputation() {
        // Skipped without an entity or player, or when the player's level is not a ServerLevel.
        if (this.traderEntity == null) return;
        if (this.tradingPlayer == null) return;
        if (!(this.tradingPlayer.m_9236_() instanceof ServerLevel serverLevel)) return;

        Set<String> entityTags = this.traderEntity.m_19880_();
        // Iterates the fixed list, not the entity's tags, so only these seven tags trigger
        // functions, each at most once per trade.
        for (String faction : FACTION_TAGS) {
            if (entityTags.contains(faction)) {
                runFactionFunction(serverLevel, faction);
            }
        }
    }

    private void runFactionFunction(ServerLevel level, String faction) {
        // For tag "scav" this builds "function factions:trades/traded_scav".
        String function = "function factions:trades/traded_" + faction;
        // Any failure while executing is swallowed, so a trade never fails because of a faction
        // function.
        try {
            CommandSourceStack source = this.tradingPlayer
                    .m_20203_()
                    .m_81324_()
                    .m_81358_(2);
            level.m_7654_().m_129892_().m_82094_().execute(function, source);
        } catch (Exception e) {
            // Function may not exist (e.g., datapack doesn't include it) — silently skip.
        }
    }

    /** No reaction to trade slot updates. */
    public void m_7713_(ItemStack stack) {
        // no-op
    }

    public int m_7809_() {
        // Always zero; no XP is granted or tracked.
        return 0;
    }

    public void m_6621_(int xp) {
        // no-op — universal traders have no XP
    }

    /** Replaces the offers, persisting them through the capability. */
    public void m_6255_(MerchantOffers offers) {
        if (offers != null) {
            // A null argument is ignored so stored offers are never replaced by nothing.
            trader.setOffers(offers);
        }
    }

    /** Whether the GUI should display the trade-progress bar. */
    @Override
    public boolean m_7826_() {
        return false;   // no XP / level system
    }

    /** Sound played after a successful trade. */
    public SoundEvent m_7596_() {
        return SoundEvents.f_12509_;
    }

    public boolean m_183595_() {
        return false;
    }
}
