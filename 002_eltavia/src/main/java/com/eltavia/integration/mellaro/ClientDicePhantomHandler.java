package com.eltavia.integration.mellaro;

import io.github.lightman314.lightmanscurrency.api.capability.money.MoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import net.minecraft.world.entity.player.Player;

/**
 * Client-side phantom money handler.
 *
 * <p>Exposes the player's MellaRo doge balance (from
 * {@link ClientDiceBalanceCache}) as a {@link CoinValue} on the
 * {@link BridgeLedger#DOGE_CHAIN} chain — the same representation used by
 * {@link DiceAtmMoneyHandler} on the server side.
 *
 * <p>Only {@link #collectStoredMoney} is implemented; insert/extract are
 * no-ops because all bridge transfers are server-authoritative.
 */
public final class ClientDicePhantomHandler extends MoneyHandler {

    private final Player player;

    public ClientDicePhantomHandler(Player player) {
        this.player = player;
    }

    @Override
    protected void collectStoredMoney(MoneyView.Builder builder) {
        double raw = ClientDiceBalanceCache.get(player.m_20148_());
        // Only whole doge are shown, e.g. a cached 3.9 shows 12 scraps (3 doge), and anything
        // below 1.0 shows nothing.
        long whole = (long) Math.floor(raw);
        if (whole > 0) {
            builder.add(CoinValue.fromNumber(BridgeLedger.DOGE_CHAIN,
                    whole * BridgeLedger.SCRAPS_PER_DOGE));
        }
    }

    /**
     * Returning the full amount as the remainder reports that nothing was inserted, so the client
     * never changes any balance.
     */
    @Override
    public MoneyValue insertMoney(MoneyValue amount, boolean simulate) {
        // All inserts are server-authoritative; just pass through.
        return amount;
    }

    @Override
    public MoneyValue extractMoney(MoneyValue amount, boolean simulate) {
        // All extracts are server-authoritative; just pass through.
        return amount;
    }

    /**
     * Same test as DiceAtmMoneyHandler, so client and server accept the same values.
     */
    @Override
    public boolean isMoneyTypeValid(MoneyValue amount) {
        return amount instanceof CoinValue coin && BridgeLedger.DOGE_CHAIN.equals(coin.getChain());
    }
}
