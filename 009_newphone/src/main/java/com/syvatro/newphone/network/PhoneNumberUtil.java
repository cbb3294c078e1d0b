package com.syvatro.newphone.network;

/** Phone numbers are kept as their digits only; both sides use this to compare and show them. */
public final class PhoneNumberUtil {
    private PhoneNumberUtil() {}

    /**
     * Keeps only the ASCII digits, so "#12-34" gives "1234". Null gives "".
     */
    public static String normalize(String raw) {
        if (raw == null) return "";
        StringBuilder digits = new StringBuilder(raw.length());
        for (int i = 0; i < raw.length(); i++) {
            char c = raw.charAt(i);
            if (c >= '0' && c <= '9') digits.append(c);
        }
        return digits.toString();
    }

    /**
     * Numbers are shown as their normalized digits; callers add the "#" prefix themselves.
     */
    public static String format(String raw) {
        return normalize(raw);
    }
}
