/*
 * Holds a fixed, ordered list of planet definitions and picks one of them from a seed, the same
 * one every time for the same seed. init() builds the list, wraps it as unmodifiable and caches
 * the sum of all spawn weights. select() mixes the seed into a roll below that sum, then walks the
 * list adding weights until the roll falls inside one planet's band. select() and count() rely on
 * init() having run first; before that the list is empty, so select() returns null and count()
 * returns 0.
 */
package com.torlerel.registry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * Ordered registry of planet definitions with stable seed-based spawn selection.
 *
 * Selection mixes the seed with a fixed 64-bit hash finalizer so that the same
 * galaxy seed always yields the same planet type, independent of Java hashCode
 * details. Weights drive distribution — higher weight = more likely to spawn.
 */
public final class PlanetRegistry {

    /**
     * Starts as an empty immutable list, so select() and count() can be called before init()
     * without failing.
     */
    private static List<PlanetDefinition> planets   = List.of();
    /**
     * Zero until init() runs; select() never divides by it at zero because its empty-list check
     * returns first.
     */
    private static int                    totalWeight = 0;

    private PlanetRegistry() {}

    // ── Registration ──────────────────────────────────────────────────────────

    public static void init() {
        // Filled locally and assigned to planets only after every entry has been added.
        List<PlanetDefinition> list = new ArrayList<>();

        // Order matters — seed-based selection walks this list in sequence
        list.add(new PlanetDefinition("stone_planet",    "stone",
                rl("minecraft:stone"),
                rl("minecraft:stone"),
                ores("gtceu:stone_iron_ore", "gtceu:stone_copper_ore", "gtceu:stone_gold_ore",
                     "gtceu:stone_coal_ore", "gtceu:stone_redstone_ore", "gtceu:stone_lapis_ore",
                     "gtceu:stone_diamond_ore", "gtceu:stone_emerald_ore", "gtceu:stone_tin_ore",
                     "gtceu:stone_nickel_ore", "gtceu:stone_zinc_ore", "gtceu:stone_magnetite_ore",
                     "gtceu:stone_ilmenite_ore"),
                25));

        // Bands so far: stone takes rolls 0-24 and deepslate takes 25-49 of the 120 total weight.
        list.add(new PlanetDefinition("deepslate_planet", "deepslate",
                rl("minecraft:deepslate"),
                rl("minecraft:deepslate"),
                ores("gtceu:deepslate_iron_ore", "gtceu:deepslate_copper_ore", "gtceu:deepslate_gold_ore",
                     "gtceu:deepslate_coal_ore", "gtceu:deepslate_redstone_ore", "gtceu:deepslate_lapis_ore",
                     "gtceu:deepslate_diamond_ore", "gtceu:deepslate_emerald_ore", "gtceu:deepslate_tin_ore",
                     "gtceu:deepslate_nickel_ore", "gtceu:deepslate_zinc_ore",
                     "gtceu:deepslate_magnetite_ore"),
                25));

        // Granite takes rolls 50-69.
        list.add(new PlanetDefinition("granite_planet",   "granite",
                rl("minecraft:granite"),
                rl("minecraft:granite"),
                ores("gtceu:granite_monazite_ore", "gtceu:granite_neodymium_ore",
                     "gtceu:granite_bastnasite_ore", "gtceu:granite_thorium_ore",
                     "gtceu:granite_ilmenite_ore", "gtceu:granite_diamond_ore",
                     "gtceu:granite_platinum_ore", "gtceu:granite_iron_ore",
                     "gtceu:granite_gold_ore", "gtceu:granite_aluminium_ore",
                     "gtceu:granite_molybdenum_ore", "gtceu:granite_lithium_ore"),
                20));

        // Dirt takes rolls 70-84.
        list.add(new PlanetDefinition("dirt_planet",      "dirt",
                rl("minecraft:coarse_dirt"),
                rl("minecraft:dirt"),
                ores("minecraft:coal_ore", "deepspace:fossil",
                     "minecraft:bone_block", "gtceu:stone_coal_ore"),
                15));

        // Red granite takes rolls 85-104.
        list.add(new PlanetDefinition("red_granite_planet", "red_granite",
                rl("gtceu:red_granite"),
                rl("gtceu:red_granite"),
                ores("gtceu:red_granite_iron_ore", "gtceu:red_granite_copper_ore",
                     "gtceu:red_granite_gold_ore", "gtceu:red_granite_monazite_ore",
                     "gtceu:red_granite_neodymium_ore", "gtceu:red_granite_bastnasite_ore",
                     "gtceu:red_granite_thorium_ore", "gtceu:red_granite_ilmenite_ore",
                     "gtceu:red_granite_naquadah_ore", "gtceu:red_granite_uraninite_ore",
                     "gtceu:red_granite_iridium_ore", "gtceu:red_granite_osmium_ore"),
                20));

        // Ice takes rolls 105-114.
        list.add(new PlanetDefinition("ice_planet",       "ice",
                rl("minecraft:packed_ice"),
                rl("minecraft:water"),
                ores("deepspace:fossil", "minecraft:bone_block",
                     "deepspace:exotic_ice"),
                10));

        // Tar shell takes rolls 115-119, so it is the least likely at 5 of 120, about 4%.
        list.add(new PlanetDefinition("tar_shell_planet", "tar_shell",
                rl("deepspace:tar_shell"),
                rl("gtceu:heavy_oil"),
                ores("gtceu:stone_coal_ore"),
                5));

        // Both fields come from the same list, so the bands walked in select() add up exactly to
        // totalWeight.
        planets     = Collections.unmodifiableList(list);
        // Comes to 120 with the list above. Changing any weight, or inserting a planet, shifts
        // every later band and so changes which planet an existing seed maps to.
        totalWeight = list.stream().mapToInt(p -> p.spawnWeight).sum();
    }

    // ── Selection ─────────────────────────────────────────────────────────────

    /**
     * Returns the planet definition selected for the given seed.
     *
     * XORs the seed with a fixed constant, then applies a shift-multiply-shift
     * mixing step. The same seed always returns the same planet. Planets with
     * higher {@code spawnWeight} appear more frequently.
     */
    public static PlanetDefinition select(long seed) {
        // Also guards the modulo below, since totalWeight is 0 whenever the list is empty.
        if (planets.isEmpty()) return null;
        // XOR with a constant, then two shift-XOR steps around a multiply, spreads each seed bit
        // over the whole value, so nearby seeds such as 1 and 2 get unrelated rolls. The result
        // depends only on the seed.
        long rng  = seed ^ 0xDEAD_BEEF_CAFE_BABEL;
        rng ^= (rng >>> 33);
        rng *= 0xFF51_AFD7_ED55_8CCDL;
        rng ^= (rng >>> 33);
        // Reduces the mixed value to a roll from 0 to totalWeight-1; for example, a remainder of
        // 60 against 120 falls in granite's band.
        int roll = (int) (Math.abs(rng) % totalWeight);
        int cumulative = 0;
        // With roll 60, cumulative goes 25, 50, 70, and the loop returns granite_planet because 60
        // < 70.
        for (PlanetDefinition p : planets) {
            cumulative += p.spawnWeight;
            if (roll < cumulative) return p;
        }
        // Reached only if the loop finds no band; it returns the last planet rather than null.
        return planets.get(planets.size() - 1);
    }

    /**
     * Number of registered planets: 0 before init() and 7 after it.
     */
    public static int count() { return planets.size(); }

    // ── Helpers ───────────────────────────────────────────────────────────────

    private static ResourceLocation rl(String s) { return new ResourceLocation(s); }

    /**
     * Turns each id, in order, into a ResourceLocation in a new list. A malformed id throws here,
     * which aborts init() before planets is assigned.
     */
    private static List<ResourceLocation> ores(String... ids) {
        List<ResourceLocation> l = new ArrayList<>();
        for (String s : ids) l.add(new ResourceLocation(s));
        return l;
    }
}
