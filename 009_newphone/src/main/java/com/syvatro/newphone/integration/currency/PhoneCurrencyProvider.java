/*
 * Known currency mods the bank can bridge to, each with its mod id, a display name and the fully
 * qualified class name of its adapter.
 */
package com.syvatro.newphone.integration.currency;

import java.util.function.Predicate;

public enum PhoneCurrencyProvider {
    LIGHTMANS("lightmanscurrency", "Lightman's Currency", "lightmans.LightmansCurrencyBankIntegration"),
    KUROS("kuronomy", "Kuro's Economy", "kuros.KurosCurrencyBankIntegration"),
    NONE("", "", "");

    public final String modId;
    public final String displayName;
    public final String adapter;

    PhoneCurrencyProvider(String modId, String displayName, String adapter) {
        this.modId = modId;
        this.displayName = displayName;
        // Adapter names are given relative to this package; NONE keeps an empty name.
        this.adapter = adapter.isEmpty()
                ? "" : "com.syvatro.newphone.integration.currency." + adapter;
    }

    /**
     * Checks in declaration order, so LIGHTMANS wins when both mods are loaded, and NONE is
     * returned when neither is.
     */
    public static PhoneCurrencyProvider select(Predicate<String> loaded) {
        if (loaded.test(LIGHTMANS.modId)) return LIGHTMANS;
        if (loaded.test(KUROS.modId)) return KUROS;
        return NONE;
    }
}
