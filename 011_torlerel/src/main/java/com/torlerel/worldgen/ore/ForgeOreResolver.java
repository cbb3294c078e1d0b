/*
 * Builds lookup tables that map ore material names to blocks for each host rock layer, then
 * answers read-only queries from them. build walks every block tag in the "forge" namespace whose
 * path is "ores" or starts with "ores/". It passes each block through classify into a vanilla or a
 * GTCEu map keyed by HostKey, merges the material names in sorted order, and publishes frozen
 * copies through one volatile field. Lookups read that field once and return empty results until a
 * build has succeeded.
 */
package com.torlerel.worldgen.ore;

import com.torlerel.DeepSpaceMod;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * Maps material-name → Block per layer using:
 *  - Vanilla Minecraft ore blocks (`#forge:ores`) → HostKey.STONE/DEEPSLATE
 *  - GTCEu material ore blocks (`#forge:ores`) bucketed by their layer prefix.
 *
 * If GTCEu isn't loaded, the GTCEu map is empty for every host.
 */
public final class ForgeOreResolver {
    private ForgeOreResolver() {}

    /**
     * Holds all three maps in one snapshot that is assigned at once, so a reader never sees a
     * half-built set of maps.
     */
    private static final class Data {
        final Map<HostKey, Map<String, Block>> vanilla;
        final Map<HostKey, Map<String, Block>> gt;
        final Map<HostKey, List<String>>       materials;
        Data(Map<HostKey, Map<String, Block>> v,
             Map<HostKey, Map<String, Block>> g,
             Map<HostKey, List<String>>       m) {
            this.vanilla = v; this.gt = g; this.materials = m;
        }
    }

    /**
     * Null means not yet built. The field is volatile so that a snapshot assigned by one thread is
     * seen whole by other threads, including through the double check in ensureBuilt.
     */
    private static volatile Data DATA = null;

    /** True after build() has succeeded. */
    public static boolean ready() { return DATA != null; }

    public static void build(RegistryAccess registryAccess) {
        try {
            Registry<Block> reg = registryAccess.m_175515_(Registries.f_256747_);
            Map<HostKey, Map<String, Block>> vanilla = new EnumMap<>(HostKey.class);
            Map<HostKey, Map<String, Block>> gt      = new EnumMap<>(HostKey.class);
            // Every host gets an empty map up front, so classify and the merge loop can call
            // get(h) without checking for null.
            for (HostKey h : HostKey.values()) {
                vanilla.put(h, new HashMap<>());
                gt.put(h, new HashMap<>());
            }

            // --- forge:ores + forge:ores/* blocks ---
            reg.m_203613_()
               .filter(tag -> {
                   ResourceLocation loc = tag.f_203868_();
                   return "forge".equals(loc.m_135827_())
                       && (loc.m_135815_().equals("ores") || loc.m_135815_().startsWith("ores/"));
               })
               .forEach(tag -> reg.m_203431_(tag).ifPresent(holders -> holders.forEach(holder -> {
                   Block b = holder.m_203334_();
                   ResourceLocation id = reg.m_7981_(b);
                   // Blocks with no registry id are skipped, as is the Blocks.f_50016_ constant. A
                   // block tagged by both "ores" and an "ores/x" tag reaches classify twice;
                   // putIfAbsent there keeps the first entry.
                   if (id == null || b == Blocks.f_50016_) return;
                   classify(id, b, vanilla, gt);
               })));

            // --- union materials ---
            Map<HostKey, List<String>> materials = new EnumMap<>(HostKey.class);
            int totalV = 0, totalG = 0;
            for (HostKey h : HostKey.values()) {
                // The TreeSet removes names that appear in both sources and sorts the rest. For
                // example, vanilla {iron, coal} plus GTCEu {iron, tin} gives [coal, iron, tin].
                Set<String> mats = new TreeSet<>();
                mats.addAll(vanilla.get(h).keySet());
                mats.addAll(gt.get(h).keySet());
                materials.put(h, List.copyOf(mats));
                // The totals count map entries summed over all hosts, so a material present in
                // both sources counts once in each total.
                totalV += vanilla.get(h).size();
                totalG += gt.get(h).size();
            }
            // freeze
            Map<HostKey, Map<String, Block>> fv = new EnumMap<>(HostKey.class);
            Map<HostKey, Map<String, Block>> fg = new EnumMap<>(HostKey.class);
            for (HostKey h : HostKey.values()) {
                // Map.copyOf makes each inner map unmodifiable before it is published; the outer
                // maps are wrapped below.
                fv.put(h, Map.copyOf(vanilla.get(h)));
                fg.put(h, Map.copyOf(gt.get(h)));
            }
            DATA = new Data(
                Collections.unmodifiableMap(fv),
                Collections.unmodifiableMap(fg),
                Collections.unmodifiableMap(materials)
            );

            StringBuilder sb = new StringBuilder();
            for (HostKey h : HostKey.values())
                sb.append(' ').append(h).append('=').append(materials.get(h).size());
            DeepSpaceMod.LOGGER.info(
                "[ForgeOreResolver] Built: {} vanilla + {} gtceu ore variants; materials per host:{}",
                totalV, totalG, sb
            );
        } catch (Exception e) {
            // Any exception leaves DATA as it was. If no build has succeeded yet, ready() stays
            // false and the next ensureBuilt call tries again.
            DeepSpaceMod.LOGGER.error("[ForgeOreResolver] build failed", e);
        }
    }

    /** Idempotent: builds only if not yet built. */
    public static void ensureBuilt(RegistryAccess registryAccess) {
        // The unlocked read skips the lock once data exists. The second check inside the lock
        // stops two threads that both saw null from building twice. build itself is public and has
        // no lock, so calling it directly can still rebuild.
        if (DATA == null) {
            synchronized (ForgeOreResolver.class) {
                if (DATA == null) build(registryAccess);
            }
        }
    }

    // ---- Classification ------------------------------------------------------

    /** Namespaces whose ore-tagged blocks are ignored. */
    private static final Set<String> EXCLUDED_NS = Set.of(
        "ad_astra", "ad_astra_giselle_addon", "ad_extendra", "draconicevolution"
    );

    private static void classify(ResourceLocation id, Block block,
                                 Map<HostKey, Map<String, Block>> vanilla,
                                 Map<HostKey, Map<String, Block>> gt) {
        String ns   = id.m_135827_();
        String path = id.m_135815_();
        if (EXCLUDED_NS.contains(ns)) return;

        if ("gtceu".equals(ns)) {
            for (HostKey h : HostKey.GT_PREFIXES) {
                // Prefix order matters here. "red_granite_" is tried before "granite_", so
                // gtceu:red_granite_tin_ore is filed under RED_GRANITE as "tin". A path that
                // matches no prefix adds nothing.
                if (path.startsWith(h.gtPrefix)) {
                    String material = strip(path.substring(h.gtPrefix.length()));
                    if (!material.isEmpty()) gt.get(h).putIfAbsent(material, block);
                    return; // first match wins
                }
            }
            return;
        }

        if ("minecraft".equals(ns)) {
            // Skip nether ores and ancient_debris.
            if (path.startsWith("nether_") || path.equals("ancient_debris")) return;
            // For deepslate_iron_ore, strip("iron_ore") gives "iron" under DEEPSLATE. This check
            // runs before the generic "_ore" rule, which would otherwise file the block under
            // STONE as "deepslate_iron".
            if (path.startsWith("deepslate_") && path.endsWith("_ore")) {
                String material = strip(path.substring("deepslate_".length()));
                if (!material.isEmpty()) vanilla.get(HostKey.DEEPSLATE).putIfAbsent(material, block);
                return;
            }
            if (path.endsWith("_ore")) {
                String material = strip(path);
                if (!material.isEmpty()) vanilla.get(HostKey.STONE).putIfAbsent(material, block);
            }
        }
    }

    /**
     * Removes only one trailing "_ore": "copper_ore" becomes "copper", and a string without that
     * suffix is returned unchanged.
     */
    private static String strip(String s) { return s.endsWith("_ore") ? s.substring(0, s.length() - 4) : s; }

    // ---- Public lookups ------------------------------------------------------

    public static List<String> materialsFor(HostKey host) {
        // DATA is read once into a local, so the null check and the lookup both use the same
        // snapshot.
        Data d = DATA; if (d == null || host == null) return List.of();
        return d.materials.getOrDefault(host, List.of());
    }

    public static Block vanilla(HostKey host, String material) {
        Data d = DATA; if (d == null || host == null) return null;
        // Returns null for a material that exists only in the GTCEu map for this host.
        Map<String, Block> m = d.vanilla.get(host); return m == null ? null : m.get(material);
    }

    public static Block gt(HostKey host, String material) {
        Data d = DATA; if (d == null || host == null) return null;
        Map<String, Block> m = d.gt.get(host); return m == null ? null : m.get(material);
    }

    /** Deterministic pick of a GTCEu material name for a (host, seed). Returns null if no GT ores. */
    public static String pickPrimaryGtMaterial(HostKey host, long seed) {
        Data d = DATA; if (d == null || host == null) return null;
        Map<String, Block> g = d.gt.get(host);
        if (g == null || g.isEmpty()) return null;
        // Stable order, deterministic for a given seed
        List<String> keys = new ArrayList<>(g.keySet());
        // Sorting fixes the order of names, since the map's own iteration order is not specified,
        // so the same seed always picks the same name.
        Collections.sort(keys);
        // Mix seed for better spread
        long h = seed ^ 0x9E3779B97F4A7C15L;
        // Xor-shift and multiply steps spread nearby seeds across the range of indices.
        h ^= h >>> 33; h *= 0xff51afd7ed558ccdL; h ^= h >>> 33;
        // For a signed long, h % size lies strictly between -size and size, so Math.abs yields a
        // valid index. For example, -2 with three keys becomes 2.
        int idx = (int)Math.abs(h % keys.size());
        return keys.get(idx);
    }
}
