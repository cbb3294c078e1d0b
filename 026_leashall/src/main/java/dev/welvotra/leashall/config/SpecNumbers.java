package dev.welvotra.leashall.config;

public final class SpecNumbers {

    private SpecNumbers() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * True for a stored floating-point NaN (TOML reads {@code nan} as one). Anything else, null
     * included, is left to the spec's own checks.
     */
    public static boolean isNotANumber(Object value) {
        return value instanceof Number number && Double.isNaN(number.doubleValue());
    }
}
