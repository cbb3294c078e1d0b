/*
 * Gson fills this command from a request body. Omitted fields keep defaults that amount to a SYNC,
 * and validate throws INVALID_REQUEST for any field outside its bounds.
 */
package com.syvatro.newphone.marketplace.trade;

import java.util.Set;
import java.util.UUID;

/** Bounded wire command. The action is explicit so every packet type maps to one transition. */
public final class TradeRequest {
    public static final int CHAT_LENGTH = 240;

    public String action = "SYNC";
    public String requestId = "";
    public String id = "";
    public String listing = "";
    public String parcel = "";
    public String fingerprint = "";
    public String text = "";
    public long revision;
    public int slot = -1;
    public int count = 1;
    public int page;

    public void validate() {
        if (action == null || !Set.of("SYNC", "INVITE", "ACCEPT", "CANCEL", "ADD", "REMOVE",
                "CONFIRM", "UNREADY", "CLAIM", "CHAT").contains(action)) bad();
        // requestId must be present, while id and parcel may be empty. The round trip through UUID
        // accepts only the canonical lowercase form, so uppercase hex fails the equality check.
        uuid(requestId, false);
        uuid(id, true);
        uuid(parcel, true);
        if (listing == null || !listing.isEmpty() && !listing.matches("MP-[0-9]{1,19}")
                || fingerprint == null || fingerprint.length() > 64 || page < 0 || page > 1000) {
            bad();
        }
        // ADD needs a slot from 0 to 35, a count from 1 to 64 and a fingerprint of exactly 64
        // lowercase hex characters.
        if (action.equals("ADD") && (slot < 0 || slot >= 36 || count < 1 || count > 64
                || !fingerprint.matches("[a-f0-9]{64}"))) {
            bad();
        }
        if (text == null || text.length() > CHAT_LENGTH) bad();
        // A chat must name a deal and be non-blank, with no control characters and no character
        // code 167.
        if (action.equals("CHAT") && (id.isEmpty() || text.isBlank() || text.chars()
                .anyMatch(c -> Character.isISOControl(c) || c == 167))) bad();
    }

    private static void uuid(String text, boolean optional) {
        if (text == null || (!optional || !text.isEmpty())
                && (text.length() != 36 || !UUID.fromString(text).toString().equals(text))) bad();
    }

    private static void bad() {
        throw new IllegalArgumentException("INVALID_REQUEST");
    }
}
