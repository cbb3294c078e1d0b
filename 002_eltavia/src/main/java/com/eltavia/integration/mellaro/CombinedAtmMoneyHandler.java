package com.eltavia.integration.mellaro;

import com.eltavia.EltaViaMod;

import io.github.lightman314.lightmanscurrency.api.capability.money.IMoneyHandler;
import io.github.lightman314.lightmanscurrency.api.capability.money.MoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.util.List;

/**
 * An {@link IMoneyHandler} that merges a player's Currency Bank money and their
 * MellaRo doge balance into a single unified pool.
 *
 * <p>Doge-chain {@link CoinValue} entries from both handlers are summed into
 * one value in {@link #collectStoredMoney}; other Currency Bank values are
 * passed through unchanged.
 *
 * <p>Insert and extract both go to the Currency Bank handler first; any
 * remainder is passed to the MellaRo handler.
 */
public final class CombinedAtmMoneyHandler extends MoneyHandler {

    private final IMoneyHandler lcHandler;
    private final IMoneyHandler diceHandler;

    public CombinedAtmMoneyHandler(IMoneyHandler lcHandler,
                                   IMoneyHandler diceHandler) {
        this.lcHandler = lcHandler;
        this.diceHandler = diceHandler;
    }

    @Override
    protected void collectStoredMoney(MoneyView.Builder builder) {
        EltaViaMod.LOGGER.info("[EltaVia/Bridge] CombinedAtmMoneyHandler.collectStoredMoney — lcHandler: {}, diceHandler: {}",
                lcHandler.getClass().getSimpleName(), diceHandler.getClass().getSimpleName());
        // Doge scraps from both handlers go into one sum, so the view holds a single merged doge
        // value instead of two entries.
        long totalScraps = 0L;

        // Currency Bank
        List<MoneyValue> lcValues = lcHandler.getStoredMoney().allValues();
        EltaViaMod.LOGGER.info("[EltaVia/Bridge]   LC handler returned {} value(s)", lcValues.size());
        for (MoneyValue v : lcValues) {
            EltaViaMod.LOGGER.info("[EltaVia/Bridge]     LC value: {} (class={})", v, v.getClass().getSimpleName());
            if (v instanceof CoinValue coin && BridgeLedger.DOGE_CHAIN.equals(coin.getChain())) {
                EltaViaMod.LOGGER.info("[EltaVia/Bridge]     -> doge-chain, getCoreValue()={}", coin.getCoreValue());
                totalScraps += coin.getCoreValue();
            } else {
                EltaViaMod.LOGGER.info("[EltaVia/Bridge]     -> non-doge, passing through");
                builder.add(v); // preserve non-doge coin types as-is
            }
        }

        // MellaRo dice balance
        List<MoneyValue> diceValues = diceHandler.getStoredMoney().allValues();
        EltaViaMod.LOGGER.info("[EltaVia/Bridge]   MellaRo handler returned {} value(s)", diceValues.size());
        for (MoneyValue v : diceValues) {
            EltaViaMod.LOGGER.info("[EltaVia/Bridge]     Dice value: {} (class={})", v, v.getClass().getSimpleName());
            if (v instanceof CoinValue coin && BridgeLedger.DOGE_CHAIN.equals(coin.getChain())) {
                EltaViaMod.LOGGER.info("[EltaVia/Bridge]     -> doge-chain, getCoreValue()={}", coin.getCoreValue());
                totalScraps += coin.getCoreValue();
            }
        }

        // Exact scrap count — no truncation.
        EltaViaMod.LOGGER.info("[EltaVia/Bridge]   totalScraps={} -> {} doge", totalScraps, totalScraps / BridgeLedger.SCRAPS_PER_DOGE);
        // Example: 9 LC scraps plus 12 MellaRo scraps add one value of 21 scraps, which logs as 5
        // doge.
        if (totalScraps > 0) {
            EltaViaMod.LOGGER.info("[EltaVia/Bridge]   adding merged CoinValue(scraps={})", totalScraps);
            builder.add(CoinValue.fromNumber(BridgeLedger.DOGE_CHAIN, totalScraps));
        } else {
            EltaViaMod.LOGGER.info("[EltaVia/Bridge]   totalScraps==0, nothing added to builder");
        }
    }

    /**
     * The LC bank takes the amount first, and MellaRo only sees what it returns. If LC accepts
     * everything, the dice balance is untouched.
     */
    @Override
    public MoneyValue insertMoney(MoneyValue amount, boolean simulate) {
        // Try Currency Bank first; fall back to MellaRo for any remainder.
        MoneyValue remainder = lcHandler.insertMoney(amount, simulate);
        if (!remainder.isEmpty()) {
            // simulate is passed to both handlers, so a simulated call changes neither one.
            remainder = diceHandler.insertMoney(remainder, simulate);
        }
        return remainder;
    }

    /**
     * The same order applies to extraction: LC bank funds are used before dice funds.
     */
    @Override
    public MoneyValue extractMoney(MoneyValue amount, boolean simulate) {
        // Try Currency Bank first; fall back to MellaRo for any unmet amount.
        MoneyValue remainder = lcHandler.extractMoney(amount, simulate);
        if (!remainder.isEmpty()) {
            remainder = diceHandler.extractMoney(remainder, simulate);
        }
        return remainder;
    }

    @Override
    public boolean isMoneyTypeValid(MoneyValue amount) {
        // An amount is accepted if either handler accepts it, so non-doge LC currency stays valid
        // here.
        return lcHandler.isMoneyTypeValid(amount) || diceHandler.isMoneyTypeValid(amount);
    }
}
