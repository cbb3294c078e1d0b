package com.eltavia.ae2bank;

import com.mojang.datafixers.util.Pair;
import com.eltavia.EltaViaMod;
import com.eltavia.integration.mellaro.BridgeLedger;

import mellaro.money.storage.MoneyWSD;

import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.coins.CoinAPI;
import io.github.lightman314.lightmanscurrency.api.money.coins.data.ChainData;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Bridge to the Lightman's Currency bank API and the mellaro money ledger
 * (through {@link com.eltavia.integration.mellaro.BridgeLedger}).
 * All monetary values are core units.
 */
public final class LightmansBankAdapter {

    /**
     * Only coins on this chain are counted, deposited or withdrawn here.
     */
    public static final String MAIN_CHAIN = "main";

    private LightmansBankAdapter() {
    }

    /** Total main-chain core units in an account; saturates at Long.MAX_VALUE. */
    public static long balanceCore(IBankAccount account) {
        long total = 0L;
        for (MoneyValue value : account.getMoneyStorage().allValues()) {
            if (value instanceof CoinValue cv && MAIN_CHAIN.equals(cv.getChain())) {
                long v = cv.getCoreValue();
                // A negative coin value, or a sum past Long.MAX_VALUE, saturates instead of
                // wrapping.
                if (v < 0L || Long.MAX_VALUE - total < v) {
                    return Long.MAX_VALUE; // saturate, never wrap
                }
                total += v;
            }
        }
        return total;
    }

    /** Core units per displayed unit for a currency, from the coin item's
     *  Lightman main-chain settings. Returns 0 when the item is unknown or
     *  not a main-chain coin. */
    public static long denomination(BankCurrency currency) {
        Item item = ForgeRegistries.ITEMS.getValue(currency.itemId());
        if (item == null) {
            return 0L;
        }
        ChainData chain = CoinAPI.getApi().ChainData(MAIN_CHAIN);
        if (chain == null || !chain.containsEntry(item)) {
            return 0L;
        }
        return chain.getCoreValue(item);
    }

    /** Exact cost in core units, or -1 when it doesn't fit in a long. */
    public static long checkedCost(long count, long denomination) {
        // The division bound avoids overflow in the product, e.g. count 3 at 4 gives 12. A zero or
        // negative denomination is refused.
        if (count < 0L || denomination <= 0L || count > Long.MAX_VALUE / denomination) {
            return -1L;
        }
        return count * denomination;
    }

    /** Displayed balance = floor(core / denominationCore). */
    public static long visibleCount(long coreBalance, BankCurrency currency) {
        long denom = denomination(currency);
        // Remainder core units are hidden, e.g. 10 core at 4 per unit shows 2.
        return denom <= 0L ? 0L : coreBalance / denom;
    }

    /**
     * Personal core balance. With mellaro loaded this is the bridge's
     * combined total over the Lightman account and the mellaro ledger.
     */
    public static long combinedPersonalCore(IBankAccount account, UUID playerUuid) {
        if (account == null || playerUuid == null) {
            return 0L;
        }
        // Without mellaro, only the Lightman account counts.
        if (!EltaViaMod.MELLARO_MONEY_LOADED) {
            return balanceCore(account);
        }
        // With no running server, this also falls back to the Lightman balance alone.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            return balanceCore(account);
        }
        return BridgeLedger.combinedDogeCore(
                MoneyWSD.get(server.m_129783_()),
                BridgeLedger.playerAccountType(), playerUuid,
                server.m_6846_().m_11259_(playerUuid));
    }

    /**
     * Withdraws whole DOGe (4 core units each) from the player's personal
     * funds: whole units come from the Lightman account first, the rest from
     * the mellaro balance. Any mismatch rolls the transaction back.
     */
    public static boolean withdrawCombinedWholeDoge(ServerPlayer player, long dogeCount) {
        if (player == null) {
            return false;
        }
        IBankAccount account = PlayerBankReference.of(player).get();
        return withdrawCombinedWholeDoge(account, player.m_20148_(), dogeCount);
    }

    public static boolean withdrawCombinedWholeDoge(IBankAccount account, UUID playerUuid,
            long dogeCount) {
        if (account == null || playerUuid == null || dogeCount <= 0L) {
            return false;
        }
        // For example, 3 DOGe asks 12 core. An overflow returns -1 and is refused by the check
        // below.
        long requestedCore = checkedCost(dogeCount, 4L);
        if (requestedCore <= 0L) {
            return false;
        }
        if (!EltaViaMod.MELLARO_MONEY_LOADED) {
            return withdrawExact(account, requestedCore);
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) {
            // Unlike combinedPersonalCore, a missing server refuses the withdrawal instead of
            // falling back.
            return false;
        }
        MoneyWSD data = MoneyWSD.get(server.m_129783_());
        ResourceLocation type = BridgeLedger.playerAccountType();
        long combinedBefore = BridgeLedger.combinedDogeCore(
                data, type, playerUuid, server.m_6846_().m_11259_(playerUuid));
        if (combinedBefore < requestedCore) {
            return false;
        }

        // Both balances are captured before any change, so each can be restored on rollback.
        long lcCoreBefore = balanceCore(account);
        double diceBefore = BridgeLedger.rawDiceBalance(data, type, playerUuid);
        long diceCoreBefore = diceCore(diceBefore);
        if (diceCoreBefore < 0L) {
            return false;
        }

        // Only whole DOGe leave the Lightman account. For example, 14 core offers 12; with a
        // 20-core request, 12 come from Lightman and 8 core (2 DOGe) from mellaro.
        long lcWholeCore = (lcCoreBefore / 4L) * 4L;
        long lcTake = Math.min(requestedCore, lcWholeCore);
        long diceTake = requestedCore - lcTake;
        if (diceTake % 4L != 0L) {
            return false; // an indivisible fractional-unit remainder is refused
        }
        long diceWholeTake = diceTake / 4L;
        if (diceCoreBefore < diceTake) {
            return false;
        }

        // Lightman is debited first, and every later failure deposits lcTake back.
        if (lcTake > 0L && !withdrawExact(account, lcTake)) {
            return false;
        }
        if (diceWholeTake > 0L) {
            // The mellaro balance is held in DOGe while diceTake is in core, so whole units are
            // subtracted.
            double diceAfter = diceBefore - diceWholeTake;
            if (diceAfter < 0.0D || !Double.isFinite(diceAfter)) {
                if (lcTake > 0L) {
                    deposit(account, lcTake);
                }
                return false;
            }
            BridgeLedger.rawSetDiceBalance(data, type, playerUuid, diceAfter);
            // Re-reads the stored value to confirm the ledger kept exactly the expected amount.
            long diceCoreAfter = diceCore(BridgeLedger.rawDiceBalance(data, type, playerUuid));
            if (diceCoreAfter != diceCoreBefore - diceTake) {
                BridgeLedger.rawSetDiceBalance(data, type, playerUuid, diceBefore);
                if (lcTake > 0L) {
                    deposit(account, lcTake);
                }
                return false;
            }
        }

        long combinedAfter = BridgeLedger.combinedDogeCore(
                data, type, playerUuid, server.m_6846_().m_11259_(playerUuid));
        if (combinedAfter != combinedBefore - requestedCore) {
            // The combined balance did not drop by exactly the request; roll back.
            BridgeLedger.rawSetDiceBalance(data, type, playerUuid, diceBefore);
            if (lcTake > 0L) {
                deposit(account, lcTake);
            }
            return false;
        }
        return true;
    }

    private static long diceCore(double dice) {
        if (!Double.isFinite(dice) || dice < 0.0D) {
            return -1L;
        }
        try {
            // Floors dice × 4 to core, e.g. 2.6 gives 10. BigDecimal.valueOf works from the
            // double's decimal string, so 2.75 gives exactly 11. Values too large for a long
            // return -1.
            return BigDecimal.valueOf(dice)
                    .multiply(BigDecimal.valueOf(4L))
                    .setScale(0, RoundingMode.DOWN)
                    .longValueExact();
        } catch (ArithmeticException ex) {
            return -1L;
        }
    }

    /** Server-validated deposit of exactly coreAmount. */
    public static boolean deposit(IBankAccount account, long coreAmount) {
        if (account == null || coreAmount <= 0L) {
            return false;
        }
        MoneyValue amount = CoinValue.fromNumber(MAIN_CHAIN, coreAmount);
        if (amount.isEmpty()) {
            return false;
        }
        long before = balanceCore(account);
        // Refuses any deposit whose result would pass Long.MAX_VALUE, where balanceCore would only
        // report a saturated value.
        if (Long.MAX_VALUE - before < coreAmount) {
            return false;
        }
        boolean accepted = BankAPI.getApi().BankDepositFromServer(account, amount, false);
        if (!accepted) {
            return false;
        }
        long after = balanceCore(account);
        // Acceptance alone is not enough; the balance must rise by exactly coreAmount.
        return after == before + coreAmount;
    }

    /** Server-validated withdrawal of exactly coreAmount, or refusal. */
    public static boolean withdrawExact(IBankAccount account, long coreAmount) {
        if (coreAmount <= 0L) {
            return false;
        }
        MoneyValue amount = CoinValue.fromNumber(MAIN_CHAIN, coreAmount);
        // Checked before calling the bank, so a short balance is refused without touching the
        // account.
        if (amount.isEmpty() || balanceCore(account) < coreAmount) {
            return false;
        }
        Pair<Boolean, MoneyValue> result = BankAPI.getApi().BankWithdrawFromServer(account, amount, false);
        // Refused unless the bank reports exactly coreAmount withdrawn.
        if (!result.getFirst() || result.getSecond() == null
                || result.getSecond().getCoreValue() != coreAmount) {
            return false;
        }
        return true;
    }
}
