package com.eltavia.integration.mellaro;

import com.eltavia.EltaViaMod;

import mellaro.money.storage.MoneyWSD;

import io.github.lightman314.lightmanscurrency.api.capability.money.MoneyHandler;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyView;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * ATM-terminal money handler backed by the player's persistent MellaRo doge
 * balance. Integer parts of the dice balance are offered out as
 * {@link CoinValue}s on the {@link BridgeLedger#DOGE_CHAIN} chain; the
 * fractional remainder stays in {@link mellaro.money.storage.MoneyWSD}.
 *
 * <p>Semantics:
 * <ul>
 *   <li>{@link #getStoredMoney} &mdash; returns
 *       {@code (long)Math.floor(balance)} doge-tokens wrapped in a single
 *       {@link CoinValue}.</li>
 *   <li>{@link #insertMoney} &mdash; received doge-token CoinValues are
 *       added to the {@link mellaro.money.storage.MoneyWSD} internal
 *       balance in whole doge units. Non-doge values pass through
 *       unchanged. Dice balance is never floored on a deposit.</li>
 *   <li>{@link #extractMoney} &mdash; drains whole doge tokens from the
 *       dice balance; any shortfall beyond the dice balance is returned
 *       as the remainder.</li>
 * </ul>
 */
public final class DiceAtmMoneyHandler extends MoneyHandler {

    private final ServerPlayer player;

    public DiceAtmMoneyHandler(ServerPlayer player) {
        this.player = player;
    }

    @Override
    protected void collectStoredMoney(MoneyView.Builder builder) {
        EltaViaMod.LOGGER.info("[EltaVia/Bridge] DiceAtmMoneyHandler.collectStoredMoney — player: {} ({})",
                player.m_7755_().getString(), player.m_20148_());
        MoneyWSD data = MoneyWSD.get(player.m_20194_().m_129783_());
        ResourceLocation type = BridgeLedger.playerAccountType();
        double raw = BridgeLedger.rawDiceBalance(data, type, player.m_20148_());
        EltaViaMod.LOGGER.info("[EltaVia/Bridge]   rawDiceBalance = {} (type={})", raw, type);
        // Only the whole part is offered, e.g. a balance of 7.6 offers 7 doge (28 scraps), and the
        // 0.6 cannot be extracted.
        long whole = (long) Math.floor(raw);
        EltaViaMod.LOGGER.info("[EltaVia/Bridge]   whole doge units = {}", whole);
        if (whole > 0) {
            long scraps = whole * BridgeLedger.SCRAPS_PER_DOGE;
            EltaViaMod.LOGGER.info("[EltaVia/Bridge]   adding CoinValue scraps={}", scraps);
            builder.add(CoinValue.fromNumber(BridgeLedger.DOGE_CHAIN, scraps));
        } else {
            EltaViaMod.LOGGER.info("[EltaVia/Bridge]   nothing to add (whole == 0)");
        }
    }

    @Override
    public MoneyValue insertMoney(MoneyValue amount, boolean simulate) {
        // Non-doge values are returned whole so that another handler can take them.
        if (!isMoneyTypeValid(amount)) return amount;
        if (amount.isEmpty()) return amount;

        long inScraps = amount.getCoreValue();
        // Scraps are converted down to whole doge, e.g. 9 scraps adds 2 doge. Scraps below a
        // whole doge are returned as the remainder.
        long whole = inScraps / BridgeLedger.SCRAPS_PER_DOGE;
        long leftoverScraps = inScraps % BridgeLedger.SCRAPS_PER_DOGE;
        if (whole <= 0) return amount;

        // A simulated insert skips the write but returns the same result as a real one.
        if (!simulate) {
            MoneyWSD data = MoneyWSD.get(player.m_20194_().m_129783_());
            ResourceLocation type = BridgeLedger.playerAccountType();
            double current = BridgeLedger.rawDiceBalance(data, type, player.m_20148_());
            BridgeLedger.rawSetDiceBalance(data, type, player.m_20148_(), current + whole);
        }
        // Consume the whole doge so downstream handlers don't double-deposit; return the rest.
        return leftoverScraps == 0 ? MoneyValue.empty()
                : CoinValue.fromNumber(BridgeLedger.DOGE_CHAIN, leftoverScraps);
    }

    @Override
    public MoneyValue extractMoney(MoneyValue amount, boolean simulate) {
        if (!isMoneyTypeValid(amount)) return amount;
        if (amount.isEmpty()) return amount;

        // Requests below one doge (1–3 scraps) are returned unchanged.
        long requestedDoge = amount.getCoreValue() / BridgeLedger.SCRAPS_PER_DOGE;
        if (requestedDoge <= 0) return amount;

        MoneyWSD data = MoneyWSD.get(player.m_20194_().m_129783_());
        ResourceLocation type = BridgeLedger.playerAccountType();

        double current = BridgeLedger.rawDiceBalance(data, type, player.m_20148_());
        long available = (long) Math.floor(current);
        // Takes at most the whole dice units. Example: a request for 10 scraps asks for 2 doge;
        // with a balance of 1.4, 1 doge is taken and 6 scraps are returned.
        long toTake = Math.min(available, requestedDoge);
        long remainderDoge = requestedDoge - toTake;
        long leftoverScraps = amount.getCoreValue() % BridgeLedger.SCRAPS_PER_DOGE;

        // The write is skipped when nothing is taken, so a no-op extract does not mark the data
        // dirty.
        if (!simulate && toTake > 0) {
            // Subtracting whole units keeps the fraction, e.g. 5.25 minus 3 leaves 2.25.
            BridgeLedger.rawSetDiceBalance(data, type, player.m_20148_(), current - toTake);
        }

        return remainderDoge == 0 && leftoverScraps == 0 ? MoneyValue.empty()
                : CoinValue.fromNumber(BridgeLedger.DOGE_CHAIN,
                        remainderDoge * BridgeLedger.SCRAPS_PER_DOGE + leftoverScraps);
    }

    @Override
    public boolean isMoneyTypeValid(MoneyValue amount) {
        return amount instanceof CoinValue coin && BridgeLedger.DOGE_CHAIN.equals(coin.getChain());
    }
}
