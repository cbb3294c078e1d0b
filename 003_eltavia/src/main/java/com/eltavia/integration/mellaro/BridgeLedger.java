/*
 * Links a player's MellaRo Money balance, a double counted in whole DOGE, with the main-chain
 * coins in their Lightman's Currency bank account, where one DOGE is SCRAPS_PER_DOGE scraps. The
 * raw helpers read and write the MoneyWSD account map directly. The sync and pre-withdrawal
 * methods debit MellaRo first and then deposit only whole DOGE into the bank, so fractions stay
 * behind. Combined views add bank scraps to MellaRo scraps rounded down, cap the sum at
 * Long.MAX_VALUE, and divide by four to give either whole DOGE or eight decimals. The class keeps
 * no state of its own beyond its constants.
 */
package com.eltavia.integration.mellaro;

import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.menu.IBankAccountMenu;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * Bridges Lightman's Bank and MellaRo Money into one combined whole-DOGE balance.
 *
 * <p>One whole DOGE in the Lightman account is {@value #SCRAPS_PER_DOGE} main-chain scraps.</p>
 */
public final class BridgeLedger {

    /**
     * Coin values must match this chain id to count toward DOGE, and every sum in this class skips
     * coins on other chains.
     */
    public static final String DOGE_CHAIN = "main";
    public static final long SCRAPS_PER_DOGE = 4L;

    private BridgeLedger() {}

    public static ResourceLocation playerAccountType() {
        return mellaro.money.MoneyMod.AcctTypes.PLAYER.key;
    }

    public static boolean isPlayerAccount(ResourceLocation type) {
        return playerAccountType().equals(type);
    }

    public static double rawDiceBalanceForPlayer(ServerPlayer player) {
        mellaro.money.storage.MoneyWSD data =
                mellaro.money.storage.MoneyWSD.get(player.m_20194_().m_129783_());
        return rawDiceBalance(data, playerAccountType(), player.m_20148_());
    }

    public static double rawDiceBalance(mellaro.money.storage.MoneyWSD data,
                                        ResourceLocation type, UUID uuid) {
        Map<UUID, Double> map = data.getAccountMap(type);
        // A missing account map and a missing UUID both read as 0.0, so callers can't tell an
        // absent account from an empty one.
        return map == null ? 0.0D : map.getOrDefault(uuid, 0.0D);
    }

    public static void rawSetDiceBalance(mellaro.money.storage.MoneyWSD data,
                                         ResourceLocation type, UUID uuid, double value) {
        // Negative inputs are stored as 0.0. The account goes through accountChecker before its
        // map is fetched and written, and m_77762_ is called on the data last.
        double clamped = Math.max(0.0D, value);
        data.accountChecker(type, uuid);
        Map<UUID, Double> acctMap = data.getAccountMap(type);
        acctMap.put(uuid, clamped);
        data.m_77762_();
    }

    public static long readLCBankDogeWhole(ServerPlayer player) {
        IBankAccount account = PlayerBankReference.of(player).get();
        if (account == null) return 0L;
        long scraps = 0L;
        for (MoneyValue value : account.getMoneyStorage().allValues()) {
            if (value instanceof CoinValue coin && DOGE_CHAIN.equals(coin.getChain())) {
                scraps += coin.getCoreValue();
            }
        }
        // Integer division drops leftover scraps, so 10 main-chain scraps read as 2 whole DOGE.
        return scraps / SCRAPS_PER_DOGE;
    }

    public static boolean applyLCBankDogeDelta(ServerPlayer player, long deltaWhole, boolean simulate) {
        if (deltaWhole == 0L) return true;
        IBankAccount account = PlayerBankReference.of(player).get();
        // A zero delta succeeds as a no-op. Without a bank account, a credit reports success even
        // though nothing is deposited, while a debit reports failure.
        if (account == null) return deltaWhole > 0L;

        MoneyValue amount = CoinValue.fromNumber(DOGE_CHAIN, Math.abs(deltaWhole) * SCRAPS_PER_DOGE);
        if (deltaWhole > 0L) {
            if (!simulate) {
                BankAPI.getApi().BankDepositFromServer(account, amount, false);
            }
            return true;
        }

        // A debit succeeds only if the account holds the full amount; a deltaWhole of -3 needs 12
        // scraps. With simulate set, the same answer comes back without anything being withdrawn.
        boolean canWithdraw = account.getMoneyStorage().containsValue(amount);
        if (!simulate && canWithdraw) {
            BankAPI.getApi().BankWithdrawFromServer(account, amount, false);
        }
        return canWithdraw;
    }

    public static void syncDiceToLCBank(ServerPlayer player) {
        mellaro.money.storage.MoneyWSD data =
                mellaro.money.storage.MoneyWSD.get(player.m_20194_().m_129783_());
        ResourceLocation type = playerAccountType();
        double diceBalance = rawDiceBalance(data, type, player.m_20148_());
        long wholeDoge = (long) Math.floor(diceBalance);
        // Balances below one whole DOGE stay in MellaRo.
        if (wholeDoge <= 0L) return;

        IBankAccount account = PlayerBankReference.of(player).get();
        // This is checked before the MellaRo balance is rewritten, so a player without a bank
        // account keeps the full amount.
        if (account == null) return;

        // Only the fraction stays in MellaRo: 3.6 leaves 0.6 there and deposits 12 scraps.
        double fractional = diceBalance - wholeDoge;
        rawSetDiceBalance(data, type, player.m_20148_(), fractional);
        MoneyValue amount = CoinValue.fromNumber(DOGE_CHAIN, wholeDoge * SCRAPS_PER_DOGE);
        BankAPI.getApi().BankDepositFromServer(account, amount, false);
    }

    /**
     * Totals a balance in scraps: the main-chain coins in the player's bank (none when player is
     * null) plus the MellaRo amount times four, rounded down. For example, 5 bank scraps and a
     * MellaRo balance of 2.3 give 5 + 9 = 14.
     */
    public static long combinedDogeCore(mellaro.money.storage.MoneyWSD data,
                                        ResourceLocation type, UUID uuid,
                                        @Nullable ServerPlayer player) {
        long lc = 0L;
        if (player != null) {
            IBankAccount account = PlayerBankReference.of(player).get();
            if (account != null) {
                for (MoneyValue value : account.getMoneyStorage().allValues()) {
                    if (value instanceof CoinValue coin && DOGE_CHAIN.equals(coin.getChain())) {
                        long add = coin.getCoreValue();
                        // A negative coin value, or a sum that would pass Long.MAX_VALUE, returns
                        // Long.MAX_VALUE at once instead of wrapping around.
                        if (add < 0L || Long.MAX_VALUE - lc < add) return Long.MAX_VALUE;
                        lc += add;
                    }
                }
            }
        }

        double diceAmount = rawDiceBalance(data, type, uuid);
        // NaN, infinite, zero or negative MellaRo balances add nothing.
        if (!Double.isFinite(diceAmount) || diceAmount <= 0.0D) return lc;

        // BigDecimal.valueOf works from the double's decimal string, so 2.3 times 4 is exactly 9.2
        // and truncates to 9.
        BigDecimal scraps = BigDecimal.valueOf(diceAmount)
                .multiply(BigDecimal.valueOf(SCRAPS_PER_DOGE))
                .setScale(0, RoundingMode.DOWN);
        long diceScraps;
        try {
            // A product too large for a long is capped at Long.MAX_VALUE, the same as the bank
            // overflow.
            diceScraps = scraps.longValueExact();
        } catch (ArithmeticException e) {
            return Long.MAX_VALUE;
        }
        // MellaRo amounts under one scrap, such as 0.2 (0.8 scraps), add nothing.
        if (diceScraps <= 0L) return lc;
        if (Long.MAX_VALUE - lc < diceScraps) return Long.MAX_VALUE;
        return lc + diceScraps;
    }

    public static long combinedWholeDogeBalance(ServerPlayer player) {
        if (player == null || player.m_20194_() == null) return 0L;
        mellaro.money.storage.MoneyWSD data =
                mellaro.money.storage.MoneyWSD.get(player.m_20194_().m_129783_());
        // Whole DOGE only: 14 scraps give 3. A missing player or server gives 0.
        return combinedDogeCore(data, playerAccountType(), player.m_20148_(), player) / SCRAPS_PER_DOGE;
    }

    public static double rawCombinedBalance(mellaro.money.storage.MoneyWSD data,
                                            ResourceLocation type, UUID uuid,
                                            @Nullable ServerPlayer player) {
        // The result keeps eight decimals, rounded down, so 14 scraps become 3.5.
        return BigDecimal.valueOf(combinedDogeCore(data, type, uuid, player))
                .divide(BigDecimal.valueOf(SCRAPS_PER_DOGE), 8, RoundingMode.DOWN)
                .doubleValue();
    }

    @Nullable
    public static ServerPlayer resolveOnlinePlayer(UUID uuid) {
        net.minecraft.server.MinecraftServer server =
                net.minecraftforge.server.ServerLifecycleHooks.getCurrentServer();
        // Returns null when no server is running; otherwise the lookup result is returned as it
        // comes.
        return server == null ? null : server.m_6846_().m_11259_(uuid);
    }

    /**
     * Before a Lightman withdrawal, covers any main-chain shortfall by moving whole DOGE
     * from the MellaRo balance into the Lightman account.
     */
    public static void preSyncForWithdrawal(IBankAccountMenu menu, MoneyValue amount) {
        // Acts only for a ServerPlayer withdrawing main-chain coins that the bank account can't
        // already cover.
        if (!(menu.getPlayer() instanceof ServerPlayer sp)) return;
        if (!(amount instanceof CoinValue coin) || !DOGE_CHAIN.equals(coin.getChain())) return;
        if (menu.getBankAccountReference() == null) return;
        IBankAccount bankAccount = menu.getBankAccountReference().get();
        if (bankAccount == null) return;
        if (bankAccount.getMoneyStorage().containsValue(amount)) return;

        long requested = coin.getCoreValue();
        long lcScraps = 0L;
        for (MoneyValue mv : bankAccount.getMoneyStorage().allValues()) {
            if (mv instanceof CoinValue mc && DOGE_CHAIN.equals(mc.getChain())) {
                lcScraps += mc.getCoreValue();
            }
        }
        long missingScraps = requested - lcScraps;
        if (missingScraps <= 0L) return;

        // The shortfall is rounded up to whole DOGE. Requesting 10 scraps with 3 in the bank
        // leaves 7 missing, so 2 DOGE are wanted. With a MellaRo balance of 1.5 only 1 moves,
        // depositing 4 scraps and leaving 0.5.
        long missingDoge = (missingScraps + SCRAPS_PER_DOGE - 1L) / SCRAPS_PER_DOGE;
        mellaro.money.storage.MoneyWSD data =
                mellaro.money.storage.MoneyWSD.get(sp.m_20194_().m_129783_());
        ResourceLocation type = playerAccountType();
        double diceBalance = rawDiceBalance(data, type, sp.m_20148_());
        long diceDoge = (long) Math.floor(diceBalance);
        // At most the player's whole MellaRo DOGE move, so part of the shortfall can remain and the
        // withdrawal can still fail.
        long transferDoge = Math.min(missingDoge, diceDoge);
        if (transferDoge <= 0L) return;

        // The MellaRo debit comes before the deposit. The fraction and any DOGE not moved stay in
        // MellaRo.
        rawSetDiceBalance(data, type, sp.m_20148_(), diceBalance - transferDoge);
        MoneyValue transfer = CoinValue.fromNumber(DOGE_CHAIN, transferDoge * SCRAPS_PER_DOGE);
        BankAPI.getApi().BankDepositFromServer(bankAccount, transfer, false);
    }
}
