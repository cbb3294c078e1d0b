/*
 * Transfer request that travels as JSON through a shared Gson instance. encode writes the three
 * instance fields, and Gson skips the static GSON field. decode returns null for any rejected
 * input instead of throwing, so callers only need a null check.
 */
package com.syvatro.newphone.network;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.util.UUID;

public final class PhoneBankTransferRequest {
    private static final Gson GSON = new Gson();

    public String requestId = "";
    public String currencyId = "";
    public long coreAmount;

    public PhoneBankTransferRequest() {}

    /**
     * Null ids become empty strings. The amount is stored as given, and positivity is checked only
     * in decode.
     */
    public PhoneBankTransferRequest(String requestId, String currencyId, long coreAmount) {
        this.requestId = safe(requestId);
        this.currencyId = safe(currencyId);
        this.coreAmount = coreAmount;
    }

    public String encode() {
        return GSON.toJson(this);
    }

    /**
     * Blank input gives null. Both ids are trimmed before checking, so "  gold " becomes "gold".
     * The currency must be 1 to 128 characters, the request id at most 64 characters and a valid
     * UUID, and the amount above zero.
     */
    public static PhoneBankTransferRequest decode(String json) {
        if (json == null || json.isBlank()) {
            return null;
        }

        try {
            PhoneBankTransferRequest request = GSON.fromJson(json, PhoneBankTransferRequest.class);
            if (request == null || request.currencyId == null || request.requestId == null) {
                return null;
            }

            request.currencyId = request.currencyId.trim();
            request.requestId = request.requestId.trim();
            if (request.currencyId.isEmpty() || request.currencyId.length() > 128
                    || request.requestId.length() > 64 || request.coreAmount <= 0L) {
                return null;
            }

            // Rejects request ids that are not valid UUIDs
            UUID.fromString(request.requestId);
            return request;
        } catch (JsonParseException | IllegalArgumentException exception) {
            return null;
        }
    }

    private static String safe(String value) {
        return value == null ? "" : value;
    }
}
