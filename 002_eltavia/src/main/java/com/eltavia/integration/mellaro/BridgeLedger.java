package com.eltavia.integration.mellaro;

import com.eltavia.EltaViaMod;
import com.eltavia.mixin.MoneyWSDAccessor;

import mellaro.money.MoneyMod;
import mellaro.money.storage.MoneyWSD;

import io.github.lightman314.lightmanscurrency.api.money.bank.BankAPI;
import io.github.lightman314.lightmanscurrency.api.money.bank.IBankAccount;
import io.github.lightman314.lightmanscurrency.api.money.bank.menu.IBankAccountMenu;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import io.github.lightman314.lightmanscurrency.api.money.value.MoneyValue;
import io.github.lightman314.lightmanscurrency.api.money.value.builtin.CoinValue;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Bridge between MellaRo's persistent doge ledger ({@link MoneyWSD}) and
 * the Lightman's Currency bank.
 *
 * <h3>Units</h3>
 * <ul>
 *   <li>MellaRo balance is stored as a {@code double} in <b>doge units</b>
 *       (e.g. {@code 10.5} = 10 doge + 0.5 fractional).</li>
 *   <li>LC CoinValue on the bank uses <b>scraps</b> ({@code "main"} chain —
 *       1 doge = 4 scraps). Long arithmetic only.</li>
 * </ul>
 *
 * <h3>Direction of funds</h3>
 * <ul>
 *   <li>Withdraw &mdash; if the LC bank account lacks the requested scraps,
 *       whole dice doge units are moved into it to cover the shortfall.</li>
 *   <li>Dice &rarr; bank sync &mdash; whole dice doge units are moved into the
 *       LC bank; the fractional remainder stays in the dice balance.</li>
 * </ul>
 */
public final class BridgeLedger {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private BridgeLedger() {
    }

    /** LC chain code for the "main" doge chain. */
    public static final String DOGE_CHAIN = "main";

    /** MellaRo stores balances in doge units; LC stores in scraps (4 scraps = 1 doge). */
    public static final long SCRAPS_PER_DOGE = 4L;

    // =====================================================================
    //  MellaRo balance helpers (all reads/writes go through these)
    // =====================================================================

    /** Returns the persistent {@link ResourceLocation} key for the player account type. */
    public static ResourceLocation playerAccountType() {
        return MoneyMod.AcctTypes.PLAYER.key;
    }

    /**
     * Returns {@code true} if {@code accountType} is the MellaRo player account
     * type.
     */
    public static boolean isPlayerAccount(ResourceLocation accountType) {
        return playerAccountType().equals(accountType);
    }

    /**
     * Convenience wrapper: gets the {@link MoneyWSD} from the player's server
     * level overworld and reads the raw (possibly fractional) doge balance.
     */
    public static double rawDiceBalanceForPlayer(ServerPlayer player) {
        MoneyWSD data = MoneyWSD.get(player.m_20194_().m_129783_());
        return rawDiceBalance(data, playerAccountType(), player.m_20148_());
    }

    /**
     * Reads the raw (possibly fractional) dice balance for the given
     * account type and UUID directly from {@link MoneyWSD}'s internal map.
     *
     * <p>Returns 0.0 if no such account exists.
     */
    public static double rawDiceBalance(MoneyWSD data, ResourceLocation accountType, UUID uuid) {
        Map<UUID, Double> accountMap =
                ((MoneyWSDAccessor) data).lcbridge$getAccounts().get(accountType);
        EltaViaMod.LOGGER.info("[EltaVia/Bridge] rawDiceBalance(type={}, uuid={}) — accountMap={}",
                accountType, uuid, accountMap == null ? "null" : accountMap.toString());
        // A missing account-type map and a missing UUID both read as 0.0, so an unknown player
        // looks the same as an empty balance.
        double result = accountMap == null ? 0.0 : accountMap.getOrDefault(uuid, 0.0);
        EltaViaMod.LOGGER.info("[EltaVia/Bridge]   -> {}", result);
        return result;
    }

    /**
     * Writes a raw balance (clamped to at least 0) directly into
     * {@link MoneyWSD}'s internal accounts map, creating the account type
     * sub-map and calling {@code setDirty()} so the change is persisted.
     *
     * <p>Does <b>not</b> broadcast a client-sync packet.
     */
    public static void rawSetDiceBalance(MoneyWSD data, ResourceLocation accountType,
                                  UUID uuid, double balance) {
        // Negative inputs become 0.0, so subtracting more than the balance leaves an empty account
        // rather than a negative one.
        balance = Math.max(0.0, balance);
        Map<ResourceLocation, Map<UUID, Double>> accounts =
                ((MoneyWSDAccessor) data).lcbridge$getAccounts();
        // The per-type map is created on the first write for that type.
        accounts.computeIfAbsent(accountType, k -> new HashMap<>()).put(uuid, balance);
        ((SavedData) (Object) data).m_77762_();
    }

    // =====================================================================
    //  LC bank helpers
    // =====================================================================

    /**
     * Reads the player's doge balance from their LC account as <b>whole doge units</b>
     * by summing all {@link CoinValue}s on the {@link #DOGE_CHAIN} chain and dividing
     * by {@link #SCRAPS_PER_DOGE}.
     *
     * <p>Fractional scrap remainders are discarded. Returns {@code 0} if the
     * player has no bank account.
     */
    public static long readLCBankDogeWhole(ServerPlayer player) {
        IBankAccount account = PlayerBankReference.of(player).get();
        // A player with no bank account reads as 0 rather than failing.
        if (account == null) return 0L;
        long totalScraps = 0L;
        for (MoneyValue v : account.getMoneyStorage().allValues()) {
            if (v instanceof CoinValue coin && DOGE_CHAIN.equals(coin.getChain())) {
                totalScraps += coin.getCoreValue();
            }
        }
        // Integer division drops partial doge, e.g. 11 scraps gives 2 doge and the other 3 scraps
        // are not counted.
        return totalScraps / SCRAPS_PER_DOGE;
    }

    /**
     * Applies a signed whole-doge-unit delta to the player's LC account.
     * Positive = deposit scraps; negative = withdraw scraps.
     *
     * @param simulate if {@code true}, only check feasibility without mutating state
     * @return {@code true} if the operation succeeded (or would succeed during simulation)
     */
    public static boolean applyLCBankDogeDelta(ServerPlayer player, long deltaWhole, boolean simulate) {
        // A zero delta succeeds without looking up the account, even for a player who has none.
        if (deltaWhole == 0) return true;
        IBankAccount account = PlayerBankReference.of(player).get();
        if (account == null) {
            // No account: deposits report success, withdrawals fail.
            return deltaWhole > 0;
        }
        // The sign only picks the direction; the amount is always positive, e.g. a delta of -3
        // requests 12 scraps.
        MoneyValue request = CoinValue.fromNumber(DOGE_CHAIN, Math.abs(deltaWhole) * SCRAPS_PER_DOGE);
        if (deltaWhole > 0) {
            if (!simulate) {
                BankAPI.getApi().BankDepositFromServer(account, request, false);
            }
            return true;
        } else {
            // Withdrawals are all or nothing; without the full amount nothing is taken, and a
            // simulated call returns the same check.
            boolean hasEnough = account.getMoneyStorage().containsValue(request);
            if (!simulate && hasEnough) {
                BankAPI.getApi().BankWithdrawFromServer(account, request, false);
            }
            return hasEnough;
        }
    }

    /**
     * Drains any whole-doge units from the player's MellaRo balance into their
     * LC bank as {@link CoinValue}s. Leaves sub-unit fractional balance intact.
     *
     * <p>Only operates on {@link #playerAccountType()} accounts, and does
     * nothing if the player has no bank account.
     */
    public static void syncDiceToLCBank(ServerPlayer player) {
        MoneyWSD data = MoneyWSD.get(player.m_20194_().m_129783_());
        ResourceLocation type = playerAccountType();
        double diceBalance = rawDiceBalance(data, type, player.m_20148_());
        long wholeDogeFromDice = (long) Math.floor(diceBalance);
        // A dice balance below 1 doge moves nothing.
        if (wholeDogeFromDice <= 0) return;
        IBankAccount account = PlayerBankReference.of(player).get();
        // This is checked before the dice balance is written, so dice funds are never removed when
        // there is no bank to receive them.
        if (account == null) return;
        // Example: 10.75 moves 10 doge (40 scraps) to the bank and 0.75 stays in MellaRo.
        double newDiceBalance = diceBalance - wholeDogeFromDice;
        rawSetDiceBalance(data, type, player.m_20148_(), newDiceBalance);
        MoneyValue toDeposit = CoinValue.fromNumber(DOGE_CHAIN, wholeDogeFromDice * SCRAPS_PER_DOGE);
        BankAPI.getApi().BankDepositFromServer(account, toDeposit, false);
    }

    /**
     * Returns the combined total of MellaRo doge balance (in doge units) and LC
     * bank whole-doge balance as a {@code double}.
     *
     * <p>The MellaRo double's fractional part is included; the LC bank part is
     * floored to whole doge units.
     */
    public static double rawCombinedBalance(MoneyWSD data, ResourceLocation accountType, UUID uuid,
                                     @Nullable ServerPlayer player) {
        double dice = rawDiceBalance(data, accountType, uuid);
        // With no online player only the dice part counts. Example: dice 2.5 and 9 bank scraps
        // give 2.5 + 2 = 4.5.
        long lcBank = player == null ? 0L : readLCBankDogeWhole(player);
        return dice + lcBank;
    }

    /**
     * Resolves a {@link ServerPlayer} from a UUID using the current server instance.
     * Returns {@code null} if the server is not running or the player is offline.
     */
    @Nullable
    public static ServerPlayer resolveOnlinePlayer(UUID uuid) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server == null ? null : server.m_6846_().m_11259_(uuid);
    }

    // =====================================================================
    //  Pre-sync for withdraw
    // =====================================================================

    /**
     * Before extracting a doge CoinValue from the player's LC bank account,
     * tries to ensure the account has enough scraps by moving whole doge units
     * from the MellaRo balance into it. If the dice balance cannot cover the
     * full shortfall, all available whole units are moved.
     */
    public static void preSyncForWithdrawal(IBankAccountMenu menu, MoneyValue amount) {
        // Returns early for non-server players, non-doge amounts, a missing reference or account,
        // or when the account already holds the amount.
        if (!(menu.getPlayer() instanceof ServerPlayer sp)) return;
        if (!(amount instanceof CoinValue coin && DOGE_CHAIN.equals(coin.getChain()))) return;
        if (menu.getBankAccountReference() == null) return;
        IBankAccount account = menu.getBankAccountReference().get();
        if (account == null) return;
        if (account.getMoneyStorage().containsValue(amount)) return;

        // Sums every doge-chain value in the account, in the same way as readLCBankDogeWhole but
        // kept in scraps.
        long requestedScraps = coin.getCoreValue();
        long availableLCScraps = 0L;
        for (MoneyValue v : account.getMoneyStorage().allValues()) {
            if (v instanceof CoinValue c && DOGE_CHAIN.equals(c.getChain())) {
                availableLCScraps += c.getCoreValue();
            }
        }
        long shortfallScraps = requestedScraps - availableLCScraps;
        // Returns without moving funds when the summed doge scraps already cover the request.
        if (shortfallScraps <= 0) return;

        // Round the shortfall up to whole doge units.
        long shortfallDoge = (shortfallScraps + SCRAPS_PER_DOGE - 1) / SCRAPS_PER_DOGE;
        // Example: a request for 30 scraps against 21 in the bank leaves a 9-scrap shortfall,
        // which rounds up to 3 doge (12 scraps), so the bank ends at 33.
        MoneyWSD data = MoneyWSD.get(sp.m_20194_().m_129783_());
        ResourceLocation type = playerAccountType();
        double diceBalance = rawDiceBalance(data, type, sp.m_20148_());
        long availableDiceDoge = (long) Math.floor(diceBalance);
        // Capped at the whole dice units available. With a dice balance of 1.6 at most 1 doge
        // moves, and the withdrawal may still be short.
        long takenFromDice = Math.min(shortfallDoge, availableDiceDoge);
        if (takenFromDice <= 0) return;

        // The dice balance is reduced before the deposit, and its fractional part is kept.
        rawSetDiceBalance(data, type, sp.m_20148_(), diceBalance - takenFromDice);
        MoneyValue toDeposit = CoinValue.fromNumber(DOGE_CHAIN, takenFromDice * SCRAPS_PER_DOGE);
        BankAPI.getApi().BankDepositFromServer(account, toDeposit, false);
    }
}
