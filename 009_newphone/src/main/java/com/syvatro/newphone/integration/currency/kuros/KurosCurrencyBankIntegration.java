/*
 * Moves money between two online players' accounts, read from a player capability, through a
 * journal so a transfer can be finished after a restart. The journaled transfer checks both
 * accounts, works out both new balances in exact decimals, and stores them with each player's data
 * backup via journal.prepare. It then calls finish, which restore, apply, save and sync share with
 * recover. Amounts are whole cents; PhoneCurrencyAmounts converts to and from the account's double
 * dollar balance. A per-player marker in persistent data stops a replayed entry from setting a
 * balance twice.
 */
package com.syvatro.newphone.integration.currency.kuros;

import com.syvatro.newphone.integration.currency.PhoneBankJournal;
import com.syvatro.newphone.integration.currency.PhoneCurrencyAmounts;
import com.syvatro.newphone.integration.currency.PhoneCurrencyIntegration;
import com.syvatro.newphone.integration.currency.PhoneCurrencyManager;
import com.syvatro.newphone.server.data.PhonePlayerStorage;
import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import kuronomy.network.KuronomyModVariables;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;

import org.slf4j.Logger;

public final class KurosCurrencyBankIntegration implements PhoneCurrencyIntegration {
    public static final String CURRENCY_ID = "kuronomy:balance";
    private static final String PROVIDER = "Kuro's Economy";
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Smallest transfer in cents, so 500 means $5.00; snapshot reports it and the journaled
     * transfer rejects anything below it.
     */
    private static final long MINIMUM = 500L;
    public static final String MARKER = "newphone_bank_operation";
    /**
     * Each denomination paired with its value in cents, for example "$50" is 5,000.
     */
    private static final List<Unit> UNITS = List.of(
            new Unit("$0.01", 1L),
            new Unit("$1", 100L),
            new Unit("$5", 500L),
            new Unit("$10", 1_000L),
            new Unit("$50", 5_000L),
            new Unit("$100", 10_000L),
            new Unit("$500", 50_000L));

    @Override
    public Snapshot snapshot(ServerPlayer player) {
        var account = account(player);
        // A missing account becomes -1 here, so the check below treats it the same as a negative
        // balance.
        long balance = account == null ? -1L : PhoneCurrencyAmounts.cents(account.bal);
        if (account == null || account.sus || balance < 0L) {
            return new Snapshot(false, "ACCOUNT_UNAVAILABLE", PROVIDER, "", List.of());
        }
        Balance core = new Balance(CURRENCY_ID, "$", PhoneCurrencyAmounts.dollars(balance), balance, UNITS);
        return new Snapshot(true, "READY", PROVIDER, player.m_36316_().getName(), List.of(core), MINIMUM, true);
    }

    @Override
    public PriceQuote quote(ServerPlayer player, String currencyId, long amount) {
        // Only this provider's currency id is priced; a negative amount yields an unavailable
        // quote.
        if (!CURRENCY_ID.equals(currencyId) || amount < 0L) {
            return new PriceQuote(false, "", "");
        }
        return new PriceQuote(true, "$", PhoneCurrencyAmounts.dollars(amount));
    }

    @Override
    public TransferResult transfer(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount) {
        // Delegates to the shared manager rather than handling the transfer here.
        return PhoneCurrencyManager.transfer(sender, targetId, currencyId, coreAmount);
    }

    @Override
    public TransferResult transfer(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount,
            PhoneBankJournal journal, PhoneBankJournal.Entry entry, boolean fresh) throws IOException {
        if (sender == null || sender.m_20194_() == null || !sender.m_20194_().m_18695_()) {
            return result(TransferStatus.ACCOUNT_UNAVAILABLE);
        }
        // Self-transfers, other currency ids and amounts under MINIMUM all return INVALID_AMOUNT
        // before any account is read.
        if (targetId == null || targetId.equals(sender.m_20148_()) || !CURRENCY_ID.equals(currencyId)
                || coreAmount < MINIMUM) {
            return result(TransferStatus.INVALID_AMOUNT);
        }
        ServerPlayer target = sender.m_20194_().m_6846_().m_11259_(targetId);
        if (target == null) {
            return result(TransferStatus.TARGET_OFFLINE);
        }
        var sourceAccount = account(sender);
        var targetAccount = account(target);
        // The identity check rejects two players who resolve to the same account object, where one
        // balance would be both debited and credited.
        if (sourceAccount == null || targetAccount == null || sourceAccount == targetAccount || sourceAccount.sus
                || targetAccount.sus || PhoneCurrencyAmounts.cents(sourceAccount.bal) < 0L
                || PhoneCurrencyAmounts.cents(targetAccount.bal) < 0L) {
            return result(TransferStatus.ACCOUNT_UNAVAILABLE);
        }
        // Cents become an exact two-place decimal, for example 1250 becomes 12.50, so the
        // sufficiency check and the subtraction avoid double rounding.
        BigDecimal delta = BigDecimal.valueOf(coreAmount, 2);
        double expectedDelta = delta.doubleValue();
        double sourceBefore = sourceAccount.bal;
        double targetBefore = targetAccount.bal;
        BigDecimal sourceDecimal = PhoneCurrencyAmounts.decimal(sourceBefore);
        if (sourceDecimal.compareTo(delta) < 0) {
            return result(TransferStatus.INSUFFICIENT_FUNDS);
        }
        double sourceAfter = sourceDecimal.subtract(delta).doubleValue();
        double targetAfter = PhoneCurrencyAmounts.decimal(targetBefore).add(delta).doubleValue();
        // Rejects balances where a double can no longer hold cents reliably: ulp first exceeds
        // 0.000001 at 2^33, about 8.59 billion. It also requires both balances to change by the
        // requested amount within 0.000001 once converted back to double.
        if (PhoneCurrencyAmounts.cents(targetAfter) < 0L || Math.ulp(sourceBefore) > 0.000001D
                || Math.ulp(targetAfter) > 0.000001D || Math.abs((targetAfter - targetBefore) - expectedDelta) > 0.000001D
                || Math.abs((sourceBefore - sourceAfter) - expectedDelta) > 0.000001D) {
            return result(TransferStatus.INVALID_AMOUNT);
        }
        // The plan holds everything finish needs, so recovery can complete the transfer even after
        // either player has gone offline.
        CompoundTag plan = new CompoundTag();
        plan.m_128347_("SourceAfter", sourceAfter);
        plan.m_128347_("TargetAfter", targetAfter);
        plan.m_128359_("SourceName", sender.m_36316_().getName());
        plan.m_128359_("TargetName", target.m_36316_().getName());
        plan.m_128365_("SourceBackup", sender.m_20240_(new CompoundTag()));
        plan.m_128365_("TargetBackup", target.m_20240_(new CompoundTag()));
        // The plan is stored before any balance changes, so a failure partway through finish
        // leaves a pending entry for recover.
        journal.prepare(entry, plan);
        finish(sender.f_8924_, journal, entry);
        // Returns the entry's result after finish has passed a SUCCESS result to journal.complete.
        return entry.result();
    }

    @Override
    public void recover(MinecraftServer server, PhoneBankJournal journal) throws IOException {
        for (PhoneBankJournal.Entry entry : journal.pending()) {
            // Only this provider's pending entries with a non-empty plan are replayed; entries
            // without a plan have nothing to apply.
            if (entry.provider.equals("KUROS") && !entry.plan().m_128456_()) {
                finish(server, journal, entry);
            }
        }
    }

    private static void finish(MinecraftServer server, PhoneBankJournal journal, PhoneBankJournal.Entry entry)
            throws IOException {
        CompoundTag plan = entry.plan();
        ServerPlayer source = restore(server, entry.sender, plan.m_128461_("SourceName"),
                plan.m_128469_("SourceBackup"));
        ServerPlayer target = restore(server, entry.target, plan.m_128461_("TargetName"),
                plan.m_128469_("TargetBackup"));
        // apply runs for both players before either is saved, so an account failure throws before
        // anything is written.
        apply(source, entry.key(), plan.m_128459_("SourceAfter"));
        apply(target, entry.key(), plan.m_128459_("TargetAfter"));
        PhonePlayerStorage.save(source, MARKER, entry.key());
        PhonePlayerStorage.save(target, MARKER, entry.key());
        // The sync is skipped when f_8906_ is null.
        if (source.f_8906_ != null) {
            sync(account(source), source);
        }
        if (target.f_8906_ != null) {
            sync(account(target), target);
        }
        journal.complete(entry, new TransferResult(TransferStatus.SUCCESS, PhoneCurrencyAmounts.dollars(entry.amount)));
    }

    /**
     * Uses the online player when present. Otherwise it loads the player's .dat file, or a copy of
     * the plan backup if no file exists. A non-empty Player compound from level.dat replaces that
     * when the id matches the profile from m_236731_.
     */
    private static ServerPlayer restore(MinecraftServer server, UUID id, String name, CompoundTag backup)
            throws IOException {
        ServerPlayer online = server.m_6846_().m_11259_(id);
        if (online != null) {
            return online;
        }
        Path file = server.m_129843_(LevelResource.f_78176_).resolve(id + ".dat");
        CompoundTag saved = java.nio.file.Files.exists(file) ? NbtIo.m_128937_(file.toFile()) : backup.m_6426_();
        if (server.m_236731_() != null && id.equals(server.m_236731_().getId())) {
            Path level = server.m_129843_(LevelResource.f_78182_).resolve("level.dat");
            CompoundTag host = NbtIo.m_128937_(level.toFile()).m_128469_("Data").m_128469_("Player");
            if (!host.m_128456_()) {
                saved = host;
            }
        }
        // An empty tag would build a player with default data, so recovery stops here instead.
        if (saved.m_128456_()) {
            throw new IOException("Missing player backup for bank recovery");
        }
        ServerPlayer player = new ServerPlayer(server, server.m_129783_(), new GameProfile(id, name));
        player.m_20258_(saved);
        return player;
    }

    /**
     * The marker makes this idempotent: once the entry key is stored, a replay leaves the balance
     * alone, so a transfer interrupted after one save is not applied twice.
     */
    private static void apply(ServerPlayer player, String operation, double balance) throws IOException {
        var account = account(player);
        // Throws rather than returning, so finish stops and the journal entry stays pending.
        if (account == null || !Double.isFinite(balance) || balance < 0D) {
            throw new IOException("Native Kuro account unavailable during recovery");
        }
        if (!operation.equals(player.getPersistentData().m_128461_(MARKER))) {
            account.bal = balance;
            player.getPersistentData().m_128359_(MARKER, operation);
        }
    }

    private static kuronomy.network.KuronomyModVariables.PlayerVariables account(ServerPlayer player) {
        // Returns null for a null player or when the capability is absent.
        return player == null ? null : player.getCapability(kuronomy.network.KuronomyModVariables.PLAYER_VARIABLES_CAPABILITY)
                .resolve().orElse(null);
    }

    private static void sync(kuronomy.network.KuronomyModVariables.PlayerVariables account, ServerPlayer player) {
        // A sync failure is only logged, because both balances are already set and saved and
        // journal.complete must still run.
        try {
            account.syncPlayerVariables(player);
        } catch (RuntimeException | LinkageError exception) {
            LOGGER.warn("Kuro account sync failed after a completed MPhone transfer for {}", player.m_20148_(),
                    exception);
        }
    }

    /**
     * Failure results carry an empty amount string.
     */
    private static TransferResult result(TransferStatus status) {
        return new TransferResult(status, "");
    }
}
