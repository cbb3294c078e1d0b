/*
 * Converts between dollar doubles and whole cents, and formats cents as a dollar string.
 */
package com.syvatro.newphone.integration.currency;

import java.math.BigDecimal;
import java.math.RoundingMode;

public final class PhoneCurrencyAmounts {
    private PhoneCurrencyAmounts() {}

    /**
     * Returns -1 for NaN, infinity, negatives or values too large for a long. Fractions of a cent
     * are dropped, so 1.239 becomes 123.
     */
    public static long cents(double dollars) {
        if (!Double.isFinite(dollars) || dollars < 0.0) return -1L;
        try {
            return decimal(dollars).movePointRight(2).setScale(0, RoundingMode.DOWN).longValueExact();
        } catch (ArithmeticException exception) {
            return -1L;
        }
    }

    // Snaps values that differ from a whole cent only by floating-point noise.
    public static BigDecimal decimal(double dollars) {
        BigDecimal value = BigDecimal.valueOf(dollars);
        BigDecimal cents = value.setScale(2, RoundingMode.HALF_UP);
        // For example, 0.1 + 0.2 gives 0.30000000000000004, which is 4e-17 from 0.30, under the
        // 1e-12 floor, so 0.30 is returned; 1.239 is 0.001 away and stays as it is.
        return value.subtract(cents).abs().doubleValue() <= Math.max(Math.ulp(dollars) * 2.0, 1e-12)
                ? cents
                : value;
    }

    /**
     * Scale 2 puts the point two digits from the right, so 1234 prints $12.34 and 5 prints $0.05.
     */
    public static String dollars(long cents) {
        return "$" + BigDecimal.valueOf(cents, 2).toPlainString();
    }
}
