/*
 * Static entry point for the phone's bank actions. It picks one currency provider from the loaded
 * mods when the class loads and wraps that provider's bridge. Every snapshot and transfer first
 * asks the bridge to recover pending receipts from the server's journal. Transfers are recorded
 * under a request id, so a repeated id returns the stored result instead of running again.
 * Failures are logged rather than thrown: snapshot reports ERROR, transfer reports PENDING, and
 * the journal is dropped so the next call rereads it from disk.
 */
package com.syvatro.newphone.integration.currency;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.fml.ModList;

import org.slf4j.Logger;

public final class PhoneCurrencyManager {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Chosen once from the mods loaded when this class initialises; loadIntegration reads it, so
     * it must stay declared before INTEGRATION.
     */
    private static final PhoneCurrencyProvider PROVIDER =
            PhoneCurrencyProvider.select(ModList.get()::isLoaded);
    private static final PhoneCurrencyIntegration INTEGRATION = loadIntegration();

    private PhoneCurrencyManager() {}

    public static PhoneCurrencyIntegration.Snapshot snapshot(ServerPlayer player) {
        try {
            // Recovery runs before balances are read, and a failure there also ends in the ERROR
            // snapshot.
            if (player != null && player.f_8924_ != null)
                INTEGRATION.recover(player.f_8924_, PhoneBankJournal.get(player.f_8924_));
            return INTEGRATION.snapshot(player);
        } catch (IOException | LinkageError | RuntimeException exception) {
            if (player != null && player.f_8924_ != null) PhoneBankJournal.stop(player.f_8924_);
            LOGGER.error("MPhone bank snapshot failed", exception);
            return unavailable("ERROR");
        }
    }

    /**
     * Each call gets a new random request id, so it starts a new receipt rather than replaying
     * one.
     */
    public static PhoneCurrencyIntegration.TransferResult transfer(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount) {
        return transfer(sender, targetId, currencyId, coreAmount, UUID.randomUUID().toString());
    }

    public static PhoneCurrencyIntegration.TransferResult transfer(
            ServerPlayer sender, UUID targetId, String currencyId, long coreAmount, String requestId) {
        try {
            // Any failed check, not only a bad amount, reports INVALID_AMOUNT and writes nothing
            // to the journal.
            if (sender == null || sender.f_8924_ == null || !sender.f_8924_.m_18695_() || targetId == null
                    || currencyId == null || currencyId.isBlank() || coreAmount <= 0L)
                return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.INVALID_AMOUNT, "");
            PhoneBankJournal journal = PhoneBankJournal.get(sender.f_8924_);
            // Unfinished receipts are recovered before this request is looked up.
            INTEGRATION.recover(sender.f_8924_, journal);
            // A request id that is not a UUID makes find throw, which lands in the catch and
            // returns PENDING.
            PhoneBankJournal.Entry entry = journal.find(sender.m_20148_(), requestId);
            boolean fresh = entry == null;
            if (fresh) entry = journal.begin(sender.m_20148_(), targetId, requestId, PROVIDER.name(), currencyId, coreAmount);
            // A reused request id must describe the same transfer as its receipt.
            if (!entry.target.equals(targetId) || !entry.currency.equals(currencyId)
                    || entry.amount != coreAmount || !entry.provider.equals(PROVIDER.name()))
                return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.INVALID_AMOUNT, "");
            // A finished receipt replays its stored result, so a retried request that succeeded
            // returns SUCCESS without calling the bridge again.
            if (entry.result() != null) return entry.result();
            PhoneCurrencyIntegration.TransferResult result =
                    INTEGRATION.transfer(sender, targetId, currencyId, coreAmount, journal, entry, fresh);
            // PENDING leaves the receipt open for recover; any other status, failures included,
            // finishes it, and later calls with the same id replay that result.
            if (result.status() != PhoneCurrencyIntegration.TransferStatus.PENDING)
                journal.complete(entry, result);
            return result;
        } catch (IOException | LinkageError | RuntimeException exception) {
            // Dropping the journal forces a fresh load from disk on the next call.
            if (sender != null && sender.f_8924_ != null) PhoneBankJournal.stop(sender.f_8924_);
            LOGGER.error("MPhone bank transfer failed", exception);
            return new PhoneCurrencyIntegration.TransferResult(PhoneCurrencyIntegration.TransferStatus.PENDING, "");
        }
    }

    /**
     * The same recovery as the per-call path, for callers that hold only a server; on error,
     * recovery waits for a later call.
     */
    public static void recover(MinecraftServer server) {
        try { INTEGRATION.recover(server, PhoneBankJournal.get(server)); }
        catch (IOException | RuntimeException | LinkageError error) {
            PhoneBankJournal.stop(server);
            LOGGER.error("Phone bank recovery deferred", error);
        }
    }

    /**
     * The adapter class is loaded by name through reflection, so bridge classes are only touched
     * once their mod is detected. NONE or any load failure gives a stub that reports the bank as
     * unavailable.
     */
    private static PhoneCurrencyIntegration loadIntegration() {
        if (PROVIDER == PhoneCurrencyProvider.NONE) return new UnavailableIntegration("MOD_MISSING");
        try {
            Class<?> type = Class.forName(PROVIDER.adapter);
            LOGGER.info("MPhone bank provider: {}", PROVIDER.displayName);
            return (PhoneCurrencyIntegration) type.getDeclaredConstructor().newInstance();
        } catch (ClassNotFoundException | NoSuchMethodException | InstantiationException
                | IllegalAccessException | InvocationTargetException | LinkageError exception) {
            LOGGER.error("{} is installed, but MPhone could not load its bank bridge",
                    PROVIDER.displayName, exception);
            return new UnavailableIntegration("ERROR");
        }
    }

    /**
     * A bridge error gives an invalid quote instead of propagating.
     */
    public static PhoneCurrencyIntegration.PriceQuote quote(ServerPlayer player, String currencyId, long amount) {
        try { return INTEGRATION.quote(player, currencyId, amount); }
        catch (RuntimeException | LinkageError error) {
            return new PhoneCurrencyIntegration.PriceQuote(false, "", "");
        }
    }

    private static PhoneCurrencyIntegration.Snapshot unavailable(String status) {
        return new PhoneCurrencyIntegration.Snapshot(false, status, PROVIDER.displayName, "", List.of());
    }

    /**
     * Stub whose snapshot is unavailable with the given status and whose fresh transfers return
     * UNAVAILABLE; it keeps the default recover, which does nothing.
     */
    private record UnavailableIntegration(String status) implements PhoneCurrencyIntegration {
        @Override
        public Snapshot snapshot(ServerPlayer player) { return unavailable(status); }
        @Override
        public TransferResult transfer(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount) {
            return new TransferResult(TransferStatus.UNAVAILABLE, "");
        }
    }
}
