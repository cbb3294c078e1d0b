package com.eltavia.bookmark;

/**
 * A single saved navigation bookmark (per-player).
 *
 * @param name      case-folded identifier, e.g. {@code "home"}
 * @param dimension dimension key e.g. {@code "minecraft:overworld"}
 * @param x         X coordinate of the destination
 * @param y         Y coordinate
 * @param z         Z coordinate
 * @param savedAt   time the bookmark was saved
 */
public record WarpBookmark(
    String name,
    String dimension,
    int x,
    int y,
    int z,
    long savedAt
) {

    /**
     * Validates and normalises a bookmark name.
     * Returns the lower-cased name, or null if invalid.
     */
    public static String validateName(String raw) {
        // Accepts 1 to 32 characters of letters, digits, '_', '.' and '-'; "Home_1" becomes
        // "home_1", while "my home" or a null or blank input gives null.
        if (raw == null || raw.isBlank()) return null;
        // The cheap length check runs before the regex.
        if (raw.length() > 32) return null;
        if (!raw.matches("[A-Za-z0-9_.\\-]+")) return null;
        return raw.toLowerCase();
    }
}
