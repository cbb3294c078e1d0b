/*
 * Carries a marketplace request, its limits and the checks for a draft listing.
 */
package com.syvatro.newphone.marketplace.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class MarketplaceRequest {
    public static final Set<String> CATEGORIES = Set.of("CARS", "HOUSES", "ITEMS", "OTHERS");
    public static final int MAX_PHOTOS = 4, MAX_TITLE = 64, MAX_DESCRIPTION = 1800, MAX_LOCATION = 64;
    public static final long MAX_PRICE = 1_000_000_000_000L;

    /**
     * The defaults describe a browse of the MARKET section showing ACTIVE listings sorted NEWEST.
     * Prices are kept as strings until amount parses them.
     */
    public String action = "BROWSE", requestId = "", id = "", title = "", description = "", category = "", location = "",
            currencyId = "", price = "0", search = "", sort = "NEWEST", section = "MARKET", status = "ACTIVE", minPrice = "", maxPrice = "";
    public List<String> images = new ArrayList<>();
    public boolean directPurchase, favoritesOnly, favorite;
    public long expectedRevision, expectedPrice;
    public int page;

    /** Parses a price; blank optional input yields -1. */
    public static long amount(String raw, boolean optional) {
        // A null or blank value is an error when the price is not optional.
        if (optional && (raw == null || raw.isBlank())) return -1;
        // Only 1 to 13 digits are allowed, with no sign, spaces or separators, so the parse cannot
        // overflow a long.
        if (raw == null || !raw.matches("[0-9]{1,13}")) throw new IllegalArgumentException("INVALID_PRICE");
        long value = Long.parseLong(raw);
        // The 13-digit limit still lets values just above MAX_PRICE through; for example,
        // "1000000000001" passes the pattern but is rejected here.
        if (value > MAX_PRICE) throw new IllegalArgumentException("INVALID_PRICE");
        return value;
    }
    /**
     * The checks run in order and throw the code of the first one that fails. The null checks on
     * title, description and location must stay ahead of the text checks below, which call methods
     * on them.
     */
    public void validateDraft() {
        if (title == null || title.isBlank() || title.length() > MAX_TITLE) throw new IllegalArgumentException("INVALID_TITLE");
        if (description == null || description.length() > MAX_DESCRIPTION || location == null || location.length() > MAX_LOCATION) throw new IllegalArgumentException("INVALID_DESCRIPTION");
        if (category == null || !CATEGORIES.contains(category)) throw new IllegalArgumentException("INVALID_CATEGORY");
        if (currencyId == null || currencyId.isBlank() || currencyId.length() > 160) throw new IllegalArgumentException("INVALID_CURRENCY");
        // Up to 4 photos are allowed, and each must be "market-" followed by 36 characters, all
        // hex digits or hyphens.
        if (images == null || images.size() > MAX_PHOTOS || images.stream().anyMatch(image -> image == null || !image.matches("market-[a-f0-9-]{36}"))) throw new IllegalArgumentException("INVALID_PHOTO");
        if (title.indexOf('§') >= 0 || description.indexOf('§') >= 0 || location.indexOf('§') >= 0) throw new IllegalArgumentException("INVALID_TEXT");
        // Control characters are rejected, except that the description may contain newlines.
        if (title.chars().anyMatch(Character::isISOControl) || location.chars().anyMatch(Character::isISOControl)
                || description.chars().anyMatch(c -> Character.isISOControl(c) && c != '\n')) throw new IllegalArgumentException("INVALID_TEXT");
        // The price is checked last as a required value, so a blank price fails the draft.
        amount(price, false);
    }
}
