/*
 * Contract a currency mod bridge implements for the phone's bank: read a player's balances, move
 * an amount to another player, and optionally price amounts and recover journaled transfers. The
 * journaled transfer overload and recover have plain defaults, so a bridge without its own
 * journaling runs only fresh requests and reports repeated unfinished ones as PENDING. Records
 * turn null text into empty strings and null lists into empty lists.
 */
package com.syvatro.newphone.integration.currency;

import java.io.IOException;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public interface PhoneCurrencyIntegration {
    Snapshot snapshot(ServerPlayer player);

    TransferResult transfer(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount);

    /**
     * A non-fresh call means a receipt exists without a result; the default does not retry it and
     * returns PENDING, so the caller leaves the receipt open.
     */
    default TransferResult transfer(ServerPlayer sender, UUID targetId, String currencyId, long coreAmount,
                                    PhoneBankJournal journal, PhoneBankJournal.Entry entry, boolean fresh) throws IOException {
        return fresh ? transfer(sender, targetId, currencyId, coreAmount)
                : new TransferResult(TransferStatus.PENDING, "");
    }

    default void recover(MinecraftServer server, PhoneBankJournal journal) throws IOException {}
    /**
     * Default quote is invalid, with empty names.
     */
    default PriceQuote quote(ServerPlayer player, String currencyId, long amount) {
        return new PriceQuote(false, "", "");
    }

    enum TransferStatus { SUCCESS, UNAVAILABLE, INVALID_AMOUNT, INSUFFICIENT_FUNDS, ACCOUNT_UNAVAILABLE, TARGET_OFFLINE, PENDING, FAILED }

    record Snapshot(boolean available, String status, String provider, String accountName, List<Balance> balances,
                    long minimumTransfer, boolean onlineRecipientRequired) {
        /**
         * Shorter form that uses a minimum transfer of 1 and does not require an online recipient.
         */
        public Snapshot(boolean available, String status, String provider, String accountName, List<Balance> balances) {
            this(available, status, provider, accountName, balances, 1L, false);
        }
        public Snapshot {
            status = safe(status); provider = safe(provider); accountName = safe(accountName);
            balances = balances == null ? List.of() : List.copyOf(balances);
        }
    }

    record Balance(String id, String name, String formatted, long coreValue, List<Unit> units) {
        public Balance {
            id = safe(id); name = safe(name); formatted = safe(formatted);
            // Negative core values are clamped to 0.
            coreValue = Math.max(0L, coreValue);
            units = units == null ? List.of() : List.copyOf(units);
        }
    }

    /**
     * A unit is worth at least 1, so 0 or -5 becomes 1.
     */
    record Unit(String name, long coreValue) { public Unit { name = safe(name); coreValue = Math.max(1L, coreValue); } }

    record TransferResult(TransferStatus status, String amountText) {
        /**
         * A null status becomes FAILED.
         */
        public TransferResult { status = status == null ? TransferStatus.FAILED : status; amountText = safe(amountText); }
        public boolean success() { return status == TransferStatus.SUCCESS; }
    }

    record PriceQuote(boolean valid, String currencyName, String formatted) {}

    private static String safe(String value) { return value == null ? "" : value; }
}
