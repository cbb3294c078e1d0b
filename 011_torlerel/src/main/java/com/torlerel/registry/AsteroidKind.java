package com.torlerel.registry;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Asteroid spawn kind, classified from an asteroid's authored fields.
 */
public enum AsteroidKind {
    /** Lava fluid or lava inner blocks. */
    LAVA,
    /** Shell contains tar_shell. */
    OIL_TAR,
    /** Any other fluid. */
    FLUID_GAS,
    /** Icy category, ice shell, or water/salt_water fluid. */
    WATER_ICE,
    /** Coarse dirt in shell or interior. */
    DIRT,
    /** Alien stone or sky stone composition. */
    ALIEN,
    /** Default solid rock. */
    ROCK;

    private static boolean any(List<ResourceLocation> l, String contains) {
        if (l == null) return false;
        for (ResourceLocation rl : l) if (rl.toString().contains(contains)) return true;
        return false;
    }

    private static boolean eq(List<ResourceLocation> l, String id) {
        if (l == null) return false;
        for (ResourceLocation rl : l) if (rl.toString().equals(id)) return true;
        return false;
    }

    /**
     * Priority-ordered classification from authored fields.
     * OIL_TAR is decided by shell contents, not by the fluid.
     */
    public static AsteroidKind classify(String category, List<ResourceLocation> outerShell,
                                        List<ResourceLocation> innerBlocks, ResourceLocation fluid) {
        String fluidPath = (fluid != null) ? fluid.m_135815_() : ""; // ResourceLocation#getPath

        if (any(outerShell, "tar_shell")) return OIL_TAR;

        // LAVA: lava fluid or lava inner blocks.
        if (fluidPath.contains("lava") || any(innerBlocks, "lava")) return LAVA;

        // WATER_ICE: icy category/ice shell or water fluid.
        boolean iceShell = eq(outerShell, "minecraft:ice") || eq(outerShell, "minecraft:packed_ice")
                || eq(outerShell, "minecraft:blue_ice");
        if ("icy".equals(category) || iceShell
                || fluidPath.equals("water") || fluidPath.equals("salt_water")) {
            return WATER_ICE;
        }

        // DIRT: coarse_dirt in shell or interior (checked before any fluid).
        if (eq(outerShell, "minecraft:coarse_dirt") || eq(innerBlocks, "minecraft:coarse_dirt")) {
            return DIRT;
        }

        // FLUID_GAS: any remaining fluid.
        if (fluid != null) return FLUID_GAS;

        // ALIEN: alien/sky stone composition.
        if (any(outerShell, "alien_stone") || any(outerShell, "sky_stone")
                || any(innerBlocks, "alien_stone")) {
            return ALIEN;
        }

        // Default solid ROCK.
        return ROCK;
    }
}
