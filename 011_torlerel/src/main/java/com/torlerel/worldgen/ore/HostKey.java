package com.torlerel.worldgen.ore;

import net.minecraft.resources.ResourceLocation;

/** Host rock layers that ore blocks are bucketed by. */
public enum HostKey {
    /**
     * The argument is the path prefix of GTCEu ore ids on this layer, for example
     * "granite_tin_ore".
     */
    STONE("stone_"),
    DEEPSLATE("deepslate_"),
    GRANITE("granite_"),
    DIORITE("diorite_"),
    ANDESITE("andesite_"),
    TUFF("tuff_"),
    /** GTCEu marble layer. */
    MARBLE("marble_"),
    /** Basalt layer, vanilla or GTCEu. */
    BASALT("basalt_"),
    /** GTCEu red granite layer. */
    RED_GRANITE("red_granite_");

    public final String gtPrefix;

    HostKey(String gtPrefix) { this.gtPrefix = gtPrefix; }

    /** Order in which GTCEu path prefixes are tried; the first match wins. */
    public static final HostKey[] GT_PREFIXES = {
        RED_GRANITE, DEEPSLATE, ANDESITE, GRANITE, DIORITE, MARBLE, BASALT, TUFF, STONE
    };

    /** Map a representative block id to its host layer, or null if it isn't one. */
    public static HostKey fromBlock(ResourceLocation primaryBlock) {
        if (primaryBlock == null) return null;
        String ns = primaryBlock.m_135827_();
        String p  = primaryBlock.m_135815_();
        if ("minecraft".equals(ns)) {
            return switch (p) {
                case "stone"           -> STONE;
                case "deepslate"       -> DEEPSLATE;
                case "granite"         -> GRANITE;
                case "diorite"         -> DIORITE;
                case "andesite"        -> ANDESITE;
                case "tuff"            -> TUFF;
                // Both basalt blocks map to one layer.
                case "basalt", "smooth_basalt" -> BASALT;
                default -> null;
            };
        }
        if ("gtceu".equals(ns)) {
            // rock layer name in the block path
            if (p.contains("red_granite"))  return RED_GRANITE;
            if (p.contains("marble"))       return MARBLE;
            if (p.contains("basalt"))       return BASALT;
        }
        // Ids from any other namespace have no host layer.
        return null;
    }
}
