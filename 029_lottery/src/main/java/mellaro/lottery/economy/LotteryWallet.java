/*
 * Reads and debits a player's funds across two stores: the MoneyManager balance for an account
 * type and, when lightmanscurrency is loaded, the player's bank coins on the "main" chain. Bank
 * coins are counted in core units, four per 1.0 of balance. If lightmanscurrency is absent, or
 * bankInsideBalance holds, only MoneyManager is used. Otherwise balance sums both stores. debit
 * takes whole units from the bank first and the rest from MoneyManager, undoing its steps on any
 * failure.
 */
package mellaro.lottery.economy;

import com.mojang.datafixers.util.Pair;

import mellaro.money.MoneyMod;
import mellaro.money.api.MoneyManager;

import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.math.BigDecimal;
import java.math.RoundingMode;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

public final class LotteryWallet {

    private static final String DOGE_CHAIN = "main";
    /**
     * Conversion rate between bank core units and balance: for example, 10 core equals 2.5.
     */
    private static final long CORE_PER_DOGE = 4L;

    private LotteryWallet() {
    }

    public static boolean isCombinedWalletAvailable() {
        return ModList.get().isLoaded("lightmanscurrency");
    }

    /** EltaVia's MellaRo bridge already holds the Lightman's bank inside MellaRo's player balance and takes from it. */
    private static boolean bankInsideBalance(ResourceLocation accountType) {
        return ModList.get().isLoaded("eltavia") && MoneyMod.AcctTypes.PLAYER.key.equals(accountType);
    }

    public static double balance(ServerPlayer player, ResourceLocation accountType) {
        if (!isCombinedWalletAvailable() || bankInsideBalance(accountType)) {
            return MoneyManager.get().getBalance(accountType, player.m_20148_());
        }

        IBankAccount account = PlayerBankReference.of(player).get();
        long lcCore = lcCoreBalance(account);
        double dice = MoneyManager.get().getBalance(accountType, player.m_20148_());
        // A NaN, infinite, zero or negative MoneyManager balance is ignored rather than
        // subtracted. For example, 6 bank core then gives 1.5.
        if (!Double.isFinite(dice) || dice <= 0.0d) {
            return lcCore / (double) CORE_PER_DOGE;
        }

        try {
            // The balance is floored to whole core units: 2.3 becomes 9.2 and then 9.
            long diceCore = BigDecimal.valueOf(dice)
                    .multiply(BigDecimal.valueOf(CORE_PER_DOGE))
                    .setScale(0, RoundingMode.DOWN)
                    .longValueExact();
            // The sum saturates at Long.MAX_VALUE instead of wrapping.
            long combined = Long.MAX_VALUE - lcCore < diceCore
                    ? Long.MAX_VALUE
                    : lcCore + diceCore;
            // For example, 9 + 6 = 15 core gives 3.75, truncated to eight decimals.
            return BigDecimal.valueOf(combined)
                    .divide(BigDecimal.valueOf(CORE_PER_DOGE), 8, RoundingMode.DOWN)
                    .doubleValue();
        } catch (ArithmeticException ex) {
            // Reached when the scaled balance does not fit in a long.
            return Double.MAX_VALUE;
        }
    }

    public static boolean debit(ServerPlayer player, ResourceLocation accountType, double amount) {
        if (!isCombinedWalletAvailable() || bankInsideBalance(accountType)) {
            return MoneyManager.get().changeBalance(accountType, player.m_20148_(), -amount);
        }

        final long core;
        try {
            // The amount must be an exact multiple of 0.25. 1.0 gives 4 core, while 1.1 gives 4.4
            // and throws, so the debit is refused.
            core = BigDecimal.valueOf(amount)
                    .multiply(BigDecimal.valueOf(CORE_PER_DOGE))
                    .setScale(0, RoundingMode.UNNECESSARY)
                    .longValueExact();
        } catch (ArithmeticException ex) {
            return false;
        }
        if (core <= 0L) return false;

        IBankAccount account = PlayerBankReference.of(player).get();
        long lcBefore = lcCoreBalance(account);
        double diceBefore = MoneyManager.get().getBalance(accountType, player.m_20148_());

        if (balance(player, accountType) < amount) return false;

        // Rounds bank core down to whole units so the bank only gives whole units once the request
        // exceeds them; 7 core leaves 4 available.
        long lcWhole = (lcBefore / CORE_PER_DOGE) * CORE_PER_DOGE;
        long lcTake = Math.min(core, lcWhole);
        long diceTakeCore = core - lcTake;
        // For amount 1.25 (5 core) with 4 bank core available, the remaining 1 core is not a whole
        // unit, so the debit is refused. Amount 2.0 (8 core) takes 4 from the bank and 1.0 from
        // MoneyManager.
        if (diceTakeCore % CORE_PER_DOGE != 0L) return false;
        double diceTake = diceTakeCore / (double) CORE_PER_DOGE;
        if (diceBefore < diceTake) return false;

        // The bank is charged first, so a failure here leaves both stores untouched.
        if (lcTake > 0L && !withdrawExact(account, lcTake)) return false;

        if (diceTake > 0.0d && !MoneyManager.get().changeBalance(accountType, player.m_20148_(), -diceTake)) {
            // Puts the bank coins back when the MoneyManager debit fails.
            if (lcTake > 0L) depositExact(account, lcTake);
            return false;
        }

        // Both stores are re-read to confirm each moved by exactly its share. The MoneyManager
        // check allows a 1e-8 tolerance for floating-point error.
        boolean ok = lcCoreBalance(account) == lcBefore - lcTake
                && !(Math.abs(MoneyManager.get().getBalance(accountType, player.m_20148_()) - (diceBefore - diceTake)) > 1.0e-8d);

        if (!ok) {
            // Both parts are reversed if either store did not end where expected.
            if (diceTake > 0.0d) MoneyManager.get().changeBalance(accountType, player.m_20148_(), diceTake);
            if (lcTake > 0L) depositExact(account, lcTake);
            return false;
        }

        return true;
    }

    private static long lcCoreBalance(IBankAccount account) {
        if (account == null) return 0L;
        long total = 0L;
        // Only CoinValue entries on the "main" chain count. A null account gives 0, and a negative
        // value or overflow returns Long.MAX_VALUE.
        for (MoneyValue value : account.getMoneyStorage().allValues()) {
            if (value instanceof CoinValue coin && DOGE_CHAIN.equals(coin.getChain())) {
                long valueCore = coin.getCoreValue();
                if (valueCore < 0L || Long.MAX_VALUE - total < valueCore) return Long.MAX_VALUE;
                total += valueCore;
            }
        }
        return total;
    }

    private static boolean withdrawExact(IBankAccount account, long core) {
        if (account == null) return false;
        MoneyValue amount = CoinValue.fromNumber(DOGE_CHAIN, core);
        // The bank must already hold at least the requested core before a withdrawal is tried.
        if (amount.isEmpty() || lcCoreBalance(account) < core) return false;
        Pair<Boolean, MoneyValue> result = BankAPI.getApi().BankWithdrawFromServer(account, amount, false);
        // Success needs the bank to report success and to hand back exactly the requested core
        // value.
        return result.getFirst()
                && result.getSecond() != null
                && result.getSecond().getCoreValue() == core;
    }

    private static boolean depositExact(IBankAccount account, long core) {
        // Used only to undo a withdrawal; null accounts and non-positive amounts deposit nothing.
        if (account == null || core <= 0L) return false;
        MoneyValue amount = CoinValue.fromNumber(DOGE_CHAIN, core);
        return !amount.isEmpty() && BankAPI.getApi().BankDepositFromServer(account, amount, false);
    }
}
