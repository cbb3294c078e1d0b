/*
 * Lists the currencies the AE2 bank interface can offer. Each carries its item id, parsed once
 * into a ResourceLocation, and a display name.
 */
package com.eltavia.ae2bank;

import net.minecraft.resources.ResourceLocation;

/** Currencies the bank interface can expose to AE2, keyed by their item ids. */
public enum BankCurrency {
    DOGE        ("gtmutils:doge_coin",        "Doge Coin"),
    ANCIENT_GOLD("gtmutils:ancient_gold_coin", "Ancient Gold Coin"),
    NAUTILUS    ("minecraft:nautilus_shell",   "Nautilus Shell"),
    SCAVENGER_SCRAP("kubejs:scavenger_scrap",  "Scavenger Scrap"),
    AUTOMATA_CHEQUE("kubejs:automata_cheque",  "Automata Cheque"),
    LUNARIAN_COIN("kubejs:lunarian_coin",      "Lunarian Coin");

    private final ResourceLocation itemId;
    private final String displayName;

    BankCurrency(String id, String displayName) {
        this.itemId = new ResourceLocation(id);
        this.displayName = displayName;
    }

    public ResourceLocation itemId() { return itemId; }

    public String displayName() { return displayName; }

    public static BankCurrency byOrdinal(int ordinal) {
        // Out-of-range ordinals fall back to DOGE, so -1 or 6 both give DOGE. Valid ordinals
        // follow declaration order, so reordering the constants remaps any stored index.
        return (ordinal < 0 || ordinal >= values().length) ? DOGE : values()[ordinal];
    }
}
