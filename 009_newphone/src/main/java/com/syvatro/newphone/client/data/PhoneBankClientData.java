package com.syvatro.newphone.client.data;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.syvatro.newphone.network.PhoneBankStateData;
import com.syvatro.newphone.network.PhoneBankTransferRequest;
import com.syvatro.newphone.network.PhoneNetwork;

import java.util.List;
import java.util.UUID;

/**
 * The last bank snapshot from the server and the one transfer in flight. The operation outlives
 * the bank screen, so reopening it shows the pending or finished transfer.
 */
public final class PhoneBankClientData {
    private static final Gson GSON = new Gson();
    private static PhoneBankStateData state = new PhoneBankStateData();
    private static TransferOperation operation;

    private PhoneBankClientData() {}

    public static PhoneBankStateData state() { return state; }
    public static boolean available() { return state.available; }
    public static String status() { return safe(state.status); }
    public static String provider() { return safe(state.provider); }
    public static String accountName() { return safe(state.accountName); }
    public static List<PhoneBankStateData.BalanceEntry> balances() {
        return state.balances == null ? List.of() : List.copyOf(state.balances);
    }
    public static TransferOperation operation() { return operation; }

    public static void requestSync() {
        PhoneNetwork.sendAction("BANK_SYNC", "", "");
    }

    /**
     * A malformed or empty snapshot is dropped and the previous one kept. A snapshot answering the
     * operation's request id completes it, except PENDING, which only stops waiting so the same id
     * can be sent again.
     */
    public static void applyStateJson(String json) {
        PhoneBankStateData next;
        try {
            next = GSON.fromJson(json, PhoneBankStateData.class);
        } catch (JsonParseException exception) {
            return;
        }
        if (next == null) return;
        state = next;
        TransferOperation current = operation;
        if (current == null || current.completed() || next.responseRequestId == null
                || !next.responseRequestId.equals(current.requestId())) return;
        if ("PENDING".equals(next.resultCode)) {
            operation = current.withAwaiting(false, current.lastSentAt(), current.retryAttempts());
        } else {
            operation = new TransferOperation(current.requestId(), current.targetUuid(), current.currencyId(),
                    current.coreAmount(), current.unitCoreValue(), current.quantity(), current.retryAttempts(),
                    false, current.lastSentAt(), safe(next.resultCode), safe(next.resultPeerName),
                    safe(next.resultAmount), true);
        }
    }

    /**
     * Sends one transfer and returns its request id, or "" when nothing was sent (bad input, or
     * another transfer still waiting). A blank requestId starts a new request; the same id resends
     * it.
     */
    public static String transfer(String targetUuid, String currencyId, long coreAmount, String requestId,
            long unitCoreValue, String quantityText) {
        if (targetUuid == null || targetUuid.isBlank() || currencyId == null || currencyId.isBlank()
                || coreAmount <= 0L) return "";
        String id = requestId == null || requestId.isBlank() ? UUID.randomUUID().toString() : requestId;
        TransferOperation current = operation;
        if (current != null && current.awaitingResponse() && !current.requestId().equals(id)) return "";
        int attempts = current != null && current.requestId().equals(id) ? current.retryAttempts() : 0;
        long now = System.currentTimeMillis();
        operation = new TransferOperation(id, targetUuid, currencyId, coreAmount, Math.max(1L, unitCoreValue),
                safe(quantityText), attempts, true, now, "", "", "", false);
        send(operation);
        return id;
    }

    /**
     * Resends the operation under the same id and counts the attempt. Returns "" without an
     * unfinished operation.
     */
    public static String retryTransfer() {
        TransferOperation current = operation;
        if (current == null || current.completed()) return "";
        operation = current.withAwaiting(true, System.currentTimeMillis(), current.retryAttempts() + 1);
        send(operation);
        return operation.requestId();
    }

    public static void markTransferTimedOut() {
        TransferOperation current = operation;
        if (current != null && !current.completed()) {
            operation = current.withAwaiting(false, current.lastSentAt(), current.retryAttempts());
        }
    }

    /** Drops the operation once its result was shown; another id leaves it alone. */
    public static void acknowledgeTransfer(String requestId) {
        TransferOperation current = operation;
        if (current != null && current.requestId().equals(requestId)) operation = null;
    }

    public static void abandonTransfer() {
        operation = null;
    }

    public static void clear() {
        state = new PhoneBankStateData();
        operation = null;
    }

    private static void send(TransferOperation op) {
        PhoneNetwork.sendAction("BANK_TRANSFER", op.targetUuid(),
                new PhoneBankTransferRequest(op.requestId(), op.currencyId(), op.coreAmount()).encode());
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }

    public record TransferOperation(String requestId, String targetUuid, String currencyId, long coreAmount,
            long unitCoreValue, String quantity, int retryAttempts, boolean awaitingResponse, long lastSentAt,
            String resultCode, String resultPeerName, String resultAmount, boolean completed) {
        TransferOperation withAwaiting(boolean awaiting, long sentAt, int attempts) {
            return new TransferOperation(requestId, targetUuid, currencyId, coreAmount, unitCoreValue, quantity,
                    attempts, awaiting, sentAt, resultCode, resultPeerName, resultAmount, completed);
        }
    }
}
