/*
 * Static tables of vein item names and their RGB tints, kept in the same order as each other.
 */
package com.weltefen.gtnihilo.other;

import java.util.List;

public class DataBase {

    // One item per vein; colors[i] tints veins.get(i).
    public static final List<String> veins = List.of(
            "coal_vein",
            "iron_vein",
            "copper_vein",
            "copper_tin_vein",
            "galena_vein",
            "nickel_vein",
            "lapis_vein",
            "redstone_vein",
            "diamond_vein",
            "salts_vein");

    /**
     * Ten tints for ten veins; adding a vein needs its colour at the same index.
     */
    public static final int[] colors = {
            0x464646,
            0xC8C8C8,
            0xFF6400,
            0xC8A050,
            0x643C64,
            0xC8C8FA,
            0x4646DC,
            0xC80000,
            0xC8FFFF,
            0xFAFAFA};

}
