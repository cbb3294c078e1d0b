// Stand-in for GTCEu's FormattingUtil: numbers for tooltips, with thousands separators.
package com.gregtechceu.gtceu.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class FormattingUtil {
    private static final DecimalFormat NUMBERS = new DecimalFormat("#,###", DecimalFormatSymbols.getInstance(Locale.ROOT));

    public static String formatNumbers(long number) {
        synchronized (NUMBERS) {
            return NUMBERS.format(number);
        }
    }
}
