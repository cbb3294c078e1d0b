package com.torlerel.compat;

import com.torlerel.DeepSpaceMod;
import com.torlerel.registry.AsteroidDefinition;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Integration with GregTech CEu Modern — bedrock fluid vein + ore vein injector.
 *
 * <h3>Fluid bedrock</h3>
 * Injects a {@code FluidVeinWorldEntry} into {@code BedrockFluidVeinSavedData}
 * for every chunk within {@code INJECT_RADIUS_CHUNKS} of the asteroid centre.
 *
 * <h3>Ore / material bedrock</h3>
 * Takes the first {@code gtceu:*} ore from
 * {@code AsteroidDefinition.ores} and looks up the matching
 * {@code BedrockOreDefinition} — whose {@code ResourceLocation} key is
 * {@code deepspace:deepspace_{primaryMaterial}} — in
 * {@code GTRegistries.BEDROCK_ORE_DEFINITIONS}.
 *
 * <p>Existing entries are guarded with {@code containsKey} so we never
 * overwrite GTCEu's own assignment for a chunk.
 *
 * <h3>Class-loading strategy (both features)</h3>
 * No GT class is referenced at class-load time.
 * All GT class access is through {@code Class.forName()} + reflection.
 */
public final class GTCEuCompat {

    private GTCEuCompat() {}

    /** True if gtceu is present in the mod list. */
    private static final boolean GTCEU_LOADED =
            ModList.get().isLoaded("gtceu");

    /** Chunk radius written for a full vein. */
    private static final int INJECT_RADIUS_CHUNKS = 8;

    /** Ops per chunk for fluid vein entries. */
    private static final int DEFAULT_OPS_REMAINING = 100_000;

    /** Yield variance constant. */
    private static final double YIELD_VARIANCE = 0.40;

    // ── Ore vein constants ────────────────────────────────────────────────────

    /**
     * Base veinAmount (ore blocks per chunk) for ore vein entries.
     * Range 26–100 so each asteroid feels distinct without being a jackpot.
     */
    private static final int ORE_YIELD_MIN = 26;
    private static final int ORE_YIELD_MAX = 100;

    /**
     * Fallback bedrock-ore grid size used when GTCEu's
     * {@code bedrockOreDistance} config can't be read.
     */
    private static final int DEFAULT_ORE_GRID_SIZE = 1;

    /**
     * Ore definition cache: primaryMaterial → BedrockOreDefinition.
     * Avoids repeated registry lookups for the same material across asteroids.
     */
    private static final ConcurrentHashMap<String, Object> ORE_DEF_CACHE = new ConcurrentHashMap<>();

    /**
     * Injects a bedrock fluid vein for the given asteroid at the given centre
     * position.
     *
     * <p>Must be called on the server main thread.
     *
     * @param level        the server level being saved data into
     * @param asteroidDef  the resolved asteroid definition (for fluid + base yield)
     * @param centreX      world-block X to inject the vein at
     * @param centreZ      world-block Z to inject the vein at
     */
    public static void placeFluidVein(
            ServerLevel level,
            AsteroidDefinition asteroidDef,
            int centreX,
            int centreZ) {

        if (!GTCEU_LOADED) return;

        if (!asteroidDef.hasDrillingVein || asteroidDef.fluid == null) return;

        ResourceLocation fluidRl = asteroidDef.fluid;
        Fluid targetFluid = ForgeRegistries.FLUIDS.getValue(fluidRl);
        if (targetFluid == null || targetFluid == Fluids.f_76191_) {
            DeepSpaceMod.LOGGER.warn(
                "[GTCEuCompat] Unknown fluid '{}' for asteroid '{}' -- skipping",
                fluidRl, asteroidDef.id);
            return;
        }

        // ── semi-random yield ──────────────────────────────────────────────
        // Seeded deterministic base derived from avgFluidAmountMb;
        // each chunk then gets a small per-chunk variance.
        int baseYield = computeSemiRandomYield(asteroidDef, centreX, centreZ);

        // ── convert world coords → chunk coords once, used consistently below ──
        int centreCx = centreX >> 4;
        int centreCz = centreZ >> 4;

        // ── reflection into BedrockFluidVeinSavedData ──────────────────────
        try {
            // All GT access goes through reflection so this class loads without GTCEu; a missing
            // class lands in the ClassNotFoundException branch and is logged only at debug level.
            Class<?> savedDataClass = Class.forName(
                "com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid.BedrockFluidVeinSavedData");

            Method getOrCreate = savedDataClass.getMethod("getOrCreate", ServerLevel.class);
            Object savedData = getOrCreate.invoke(null, level);
            if (savedData == null) {
                DeepSpaceMod.LOGGER.warn(
                    "[GTCEuCompat] BedrockFluidVeinSavedData.getOrCreate returned null for fluid '{}' -- " +
                    "ensure this is called on the main server thread!", fluidRl);
                return;
            }

            // The map is GTCEu's own live instance and is changed in place, which is why this must
            // run on the server main thread.
            Field veinFluidsField = savedDataClass.getField("veinFluids");
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> veinFluids =
                    (HashMap<Object, Object>) veinFluidsField.get(savedData);

            // Resolve / find BedrockFluidDefinition for this fluid
            Object def = findDefinitionForFluid(targetFluid, fluidRl);
            if (def == null) {
                DeepSpaceMod.LOGGER.warn(
                    "[GTCEuCompat] No BedrockFluidDefinition found for fluid '{}' " +
                    "(data/gtceu/fluid_veins/deepspace_{}.json may not have loaded yet) " +
                    "-- creating ad-hoc fallback", fluidRl, fluidRl.m_135815_());
                // Fall back to creating a temporary def so injection still works
                def = createAdHocDefinition(targetFluid, asteroidDef, fluidRl);
                if (def == null) return;
            }

            // Resolve the actual veinId from the definition key
            String veinIdStr = getVeinId(def);
            DeepSpaceMod.LOGGER.debug(
                "[GTCEuCompat] Using definition '{}' for fluid '{}'", veinIdStr, fluidRl);

            // Grid loop — use centreCx/centreCz (chunk coords), NOT centreX/centreZ
            // (world-block coords), so the 17×17 grid is centred correctly on the asteroid
            int injected = 0, skipped = 0;
            // With radius 8 the grid is 17 × 17 = 289 chunks, centred on the asteroid's chunk.
            for (int dx = -INJECT_RADIUS_CHUNKS; dx <= INJECT_RADIUS_CHUNKS; dx++) {
                for (int dz = -INJECT_RADIUS_CHUNKS; dz <= INJECT_RADIUS_CHUNKS; dz++) {
                    ChunkPos key = new ChunkPos(centreCx + dx, centreCz + dz);

                    // Chunks that already have an entry keep it, so repeated calls for the same
                    // asteroid only fill gaps.
                    if (veinFluids.containsKey(key)) {
                        skipped++;
                        continue; // never overwrite existing entries
                    }

                    // The salt x * 31 + z is unique for every chunk within one grid, because the
                    // grid spans at most 16 chunks per axis, which is less than 31. Each chunk
                    // therefore gets its own variance.
                    int chunkYield = varyYield(baseYield, (centreCx + dx) * 31 + (centreCz + dz));
                    Object entry = newFluidVeinWorldEntry(def, chunkYield, DEFAULT_OPS_REMAINING);
                    // A failed construction is counted as neither injected nor skipped, so
                    // injected + skipped can be less than total.
                    if (entry != null) {
                        // Overwrites whatever veinId the constructor set with the registry key
                        // string resolved above.
                        setVeinId(entry, veinIdStr);
                        veinFluids.put(key, entry);
                        injected++;
                    }
                }
            }

            // Mark the saved data dirty so changes get persisted
            try {
                // Without marking the saved data dirty, the new entries may never be written to
                // disk.
                savedDataClass.getMethod("m_77762_").invoke(savedData); // SavedData#setDirty()
            } catch (Exception e) {
                // Best-effort
            }

            int total = (2 * INJECT_RADIUS_CHUNKS + 1) * (2 * INJECT_RADIUS_CHUNKS + 1);
            DeepSpaceMod.LOGGER.info(
                "[GTCEuCompat] Fluid vein '{}' (fluid={} yield={}) injected={} skipped={} " +
                "total={} centreChunk=[{},{}]",
                veinIdStr, fluidRl, baseYield, injected, skipped, total, centreCx, centreCz);

        } catch (ClassNotFoundException e) {
            DeepSpaceMod.LOGGER.debug("[GTCEuCompat] BedrockFluidVeinSavedData not found");
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.warn(
                "[GTCEuCompat] Injection failed for fluid '{}': {} ({})",
                fluidRl, e.getClass().getSimpleName(), e.getMessage());
            DeepSpaceMod.LOGGER.debug("[GTCEuCompat] Stack:", e);
        }
    }

    // ── Private helpers ───────────────────────────────────────────────────────

    /**
     * Semi-random, seeded yield — deterministic for same X/Z so the player
     * always sees roughly the same value for visual consistency.
     *
     * <p>The base is {@code avgFluidAmountMb / 1000} clamped to 50–2000,
     * multiplied by a seeded factor between 0.6 and 1.4.
     */
    private static int computeSemiRandomYield(
            AsteroidDefinition def, int cx, int cz) {

        // Use avgFluidAmountMb as the primary factor
        long avg = def.avgFluidAmountMb;
        // Clamps avg / 1000 to 50–2000: 500,000 mB gives 500, anything under 50,000 gives 50, and
        // anything over 2,000,000 gives 2000.
        double base = Math.min(2000.0, Math.max(50.0, (double) avg / 1000.0));

        // Deterministic pseudo-random 0.6–1.4 factor seeded from world pos
        long seed = (long) cx * 7809847782465536322L
                  ^ (long) cz * -7723592293110705685L
                  ^ (long) avg * 1311768467294899695L;
        // One LCG step to spread the XOR-mixed inputs before the bits are sampled.
        seed = seed * 6364136223846793005L + 1442695040888963407L;
        // Takes 20 bits and divides by their maximum, so both ends are reachable and rnd is in [0,
        // 1] inclusive.
        double rnd = (double) ((seed >>> 11) & 0xFFFFFL) / (double) 0xFFFFFL; // [0, 1]
        double factor = 0.6 + rnd * 0.8; // [0.6, 1.4]

        // Example: base 500 with factor 0.6–1.4 gives 300–700. The overall range is 30 (50 × 0.6)
        // to 2800 (2000 × 1.4).
        return (int) Math.round(base * factor);
    }

    /**
     * Applies ± 5% uniform variance *per chunk* so the vein doesn't look
     * completely flat — each chunk has a subtly different yield (minimum 10).
     */
    private static int varyYield(int base, int salt) {
        long seed = (long) base * -7046029254386353131L
                  ^ (long) salt * 7809847782465536322L;
        seed = seed * 6364136223846793005L + 1442695040888963407L;
        double r = (double) ((seed >>> 11) & 0xFFFFFL) / (double) 0xFFFFFL;
        // A ±5% spread: base 500 gives 475–525.
        double factor = 0.95 + r * 0.1;
        // For bases from computeSemiRandomYield (at least 30), the result is at least 29, so the
        // floor of 10 only matters for other callers.
        return Math.max(10, (int) Math.round(base * factor));
    }

    /**
     * Locates the registered {@code BedrockFluidDefinition} for our fluid by
     * iterating {@code GTRegistries.BEDROCK_FLUID_DEFINITIONS} values,
     * calling {@code getStoredFluid()} on each definition and comparing the
     * supplied fluid to ours.
     */
    private static Object findDefinitionForFluid(Fluid targetFluid, ResourceLocation fluidRl) {
        try {
            Class<?> registriesClass = Class.forName("com.gregtechceu.gtceu.api.registry.GTRegistries");
            Field bedrockField = registriesClass.getField("BEDROCK_FLUID_DEFINITIONS");
            Object registry = bedrockField.get(null);

            // Get BedrockFluidDefinition class for getStoredFluid()
            Class<?> defClass = Class.forName(
                "com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid.BedrockFluidDefinition");
            Method getStoredFluid = defClass.getMethod("getStoredFluid");

            // Iterate all registered definitions
            @SuppressWarnings("unchecked")
            Set<Object> defs = (Set<Object>) registry.getClass()
                    .getMethod("values").invoke(registry);

            for (Object def : defs) {
                @SuppressWarnings("unchecked")
                Supplier<Fluid> supplier = (Supplier<Fluid>) getStoredFluid.invoke(def);
                // Definitions without a fluid supplier, or whose supplier throws, are skipped
                // rather than ending the search.
                if (supplier == null) continue;
                try {
                    Fluid f = supplier.get();
                    if (f != null && f.equals(targetFluid)) {
                        // Found — get the ResourceLocation key for logging
                        Object key = registry.getClass()
                                .getMethod("getKey", Object.class).invoke(registry, def);
                        DeepSpaceMod.LOGGER.debug(
                            "[GTCEuCompat] Found definition key='{}' for fluid '{}'", key, fluidRl);
                        return def;
                    }
                } catch (Exception ignored) {
                    // skip entries that can't be resolved
                }
            }

            DeepSpaceMod.LOGGER.debug(
                "[GTCEuCompat] No definition found for fluid '{}' in {} registered defs",
                fluidRl, defs.size());
            return null;

        } catch (Exception e) {
            DeepSpaceMod.LOGGER.warn(
                "[GTCEuCompat] findDefinitionForFluid error: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Creates a {@code BedrockFluidDefinition} for a fluid that has no
     * registered definition, then tries to register it into
     * {@code BEDROCK_FLUID_DEFINITIONS}; a failed registration is only logged.
     *
     * <p>The yield range is derived from {@code avgFluidAmountMb} so different
     * asteroid tiers produce different reserves. The builder's
     * {@code dimensions} field is set to null.
     */
    private static Object createAdHocDefinition(
            Fluid targetFluid, AsteroidDefinition asteroidDef, ResourceLocation fluidRl) {
        try {
            // Example: minecraft:water gives deepspace:deepspace_minecraft_water. This differs
            // from the deepspace_{path} file name mentioned in the caller's warning.
            ResourceLocation id = new ResourceLocation(
                    "deepspace", "deepspace_" + fluidRl.m_135827_() + "_" + fluidRl.m_135815_());

            // Derive yield range from avgFluidAmountMb so asteroids have distinct reserves.
            // Min  = avg / 5000 (at least 10)
            // Max  = avg / 500  (at most 2000)
            long avg = asteroidDef.avgFluidAmountMb;
            // Example: avg 1,000,000 gives min 200 and max 2000, while avg 200,000 gives min 40
            // and max 400.
            int minY = (int) Math.max(10, avg / 5000L);
            int maxY = (int) Math.min(2000, avg / 500L);

            Class<?> defClass = Class.forName(
                "com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid.BedrockFluidDefinition");
            Object builder = defClass.getMethod("builder", ResourceLocation.class)
                    .invoke(null, id);

            final Fluid captured = targetFluid;
            // The builder expects a Supplier, so the already-resolved fluid is wrapped in one.
            Supplier<Fluid> fluidSupplier = () -> captured;
            // Each builderCall failure is only logged at debug level, so build() runs with
            // whatever the builder holds for that setting.
            builderCall(builder, "fluid",   new Class<?>[]{Supplier.class}, fluidSupplier);
            builderCall(builder, "weight",  new Class<?>[]{int.class},     100);
            builderCall(builder, "yield",   new Class<?>[]{int.class, int.class}, minY, maxY);
            builderCall(builder, "depletionAmount", new Class<?>[]{int.class}, 1);
            builderCall(builder, "depletionChance", new Class<?>[]{int.class}, 1);
            builderCall(builder, "depletedYield",  new Class<?>[]{int.class}, 20);
            // Clear the builder's dimensions field directly
            Field dimField = builder.getClass().getDeclaredField("dimensions");
            dimField.setAccessible(true);
            dimField.set(builder, null);

            // Built before registration is attempted, so the definition is usable even if
            // registering fails.
            Object def = builder.getClass().getMethod("build").invoke(builder);

            // Try to register so the veinId resolves through the registry.
            // On failure we log and still return the definition.
            try {
                Class<?> regClass = Class.forName("com.gregtechceu.gtceu.api.registry.GTRegistries");
                Object reg = regClass.getField("BEDROCK_FLUID_DEFINITIONS").get(null);
                reg.getClass().getMethod("register", Object.class, Object.class)
                        .invoke(reg, id, def);
                // Once registered, later findDefinitionForFluid calls for this fluid find it, and
                // no second ad-hoc definition is built.
                DeepSpaceMod.LOGGER.info("[GTCEuCompat] Registered ad-hoc definition '{}'", id);
            } catch (Exception ex) {
                DeepSpaceMod.LOGGER.debug(
                        "[GTCEuCompat] Could not register ad-hoc def: {}", ex.getMessage());
            }
            return def;
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.warn(
                "[GTCEuCompat] createAdHocDefinition: {}", e.getMessage());
            return null;
        }
    }

    private static Object newFluidVeinWorldEntry(Object def, int yield, int ops) {
        try {
            Class<?> entryClass = Class.forName(
                    "com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid.FluidVeinWorldEntry");
            Class<?> defClass = Class.forName(
                    "com.gregtechceu.gtceu.api.data.worldgen.bedrockfluid.BedrockFluidDefinition");
            java.lang.reflect.Constructor<?> ctor =
                    entryClass.getConstructor(defClass, int.class, int.class);
            return ctor.newInstance(def, yield, ops);
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.warn("[GTCEuCompat] newFluidVeinWorldEntry: {}", e.getMessage());
            return null;
        }
    }

    /** Sets the {@code veinId} field on a {@code FluidVeinWorldEntry}, ignoring failures. */
    private static void setVeinId(Object entry, String id) {
        try {
            Field f = entry.getClass().getDeclaredField("veinId");
            f.setAccessible(true);
            f.set(entry, id);
        } catch (Exception ignored) {}
    }

    /** Reads the {@code ResourceLocation} key of a def from {@code BEDROCK_FLUID_DEFINITIONS}. */
    private static String getVeinId(Object def) {
        try {
            Class<?> regClass = Class.forName("com.gregtechceu.gtceu.api.registry.GTRegistries");
            Object reg = regClass.getField("BEDROCK_FLUID_DEFINITIONS").get(null);
            Object rl = reg.getClass().getMethod("getKey", Object.class).invoke(reg, def);
            // Both a null key and a failed lookup give the same fallback id.
            return rl != null ? rl.toString() : "deepspace:unknown_vein";
        } catch (Exception e) {
            return "deepspace:unknown_vein";
        }
    }

    /** Invokes a builder method by name/param-types, logging failures at debug level. */
    private static void builderCall(Object builder, String method, Class<?>[] types, Object... args) {
        try {
            // Uses getMethod, so only public methods with exactly these parameter types are found;
            // int.class means boxed Integer arguments are unboxed by invoke.
            builder.getClass().getMethod(method, types).invoke(builder, args);
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.debug("[GTCEuCompat] builder.{}() failed: {}", method, e.getMessage());
        }
    }

    // ── Ore vein injection ────────────────────────────────────────────────────

    /**
     * Injects a bedrock <em>ore</em> vein for the given asteroid.
     *
     * <p>Collects the {@code gtceu:*} entries in {@code asteroidDef.ores},
     * extracts the primary material name from the first one, looks up
     * the {@code BedrockOreDefinition} at
     * {@code deepspace:deepspace_{material}} in
     * {@code GTRegistries.BEDROCK_ORE_DEFINITIONS}, then writes one
     * {@code OreVeinWorldEntry} at the centre chunk.
     *
     * <p>Injection is guarded with {@code containsKey} so we never
     * overwrite an existing entry on that chunk.
     *
     * @param level       the server level being saved data into
     * @param asteroidDef resolved asteroid definition
     * @param centreX     world-block X of the streaming sector centre
     * @param centreZ     world-block Z of the streaming sector centre
     */
    public static void placeOreVein(
            ServerLevel level,
            AsteroidDefinition asteroidDef,
            int centreX,
            int centreZ) {

        if (!GTCEU_LOADED) return;

        // Collect gtceu: material entries; the first one wins.
        List<ResourceLocation> gtOres = new ArrayList<>();
        // Keeps the order of asteroidDef.ores, so the first gtceu entry in that list picks the
        // material and the rest are ignored.
        for (ResourceLocation rl : asteroidDef.ores) {
            if ("gtceu".equals(rl.m_135827_())) {
                gtOres.add(rl);
            }
        }

        if (gtOres.isEmpty()) return;

        // A path with no known prefix and no _ore suffix is passed through unchanged, e.g.
        // gtceu:raw_iron gives "raw_iron".
        String primaryMaterial = extractPrimaryMaterial(gtOres.get(0));
        if (primaryMaterial == null || primaryMaterial.isEmpty()) return;

        // Resolve the registered BedrockOreDefinition
        Object oreDef = findOreDefinition(primaryMaterial);
        if (oreDef == null) {
            DeepSpaceMod.LOGGER.warn(
                "[GTCEuCompat] No BedrockOreDefinition found for material '{}' (asteroid '{}') -- " +
                "ensure data/gtceu/bedrock_ore_veins/deepspace_{}.json is loaded",
                primaryMaterial, asteroidDef.id, primaryMaterial);
            return;
        }

        injectOreVein(level, oreDef, primaryMaterial, centreX, centreZ);
    }

    // ── Ore vein injection — overload accepting a pre-extracted material name ──────

    /**
     * Injects a bedrock <em>ore</em> vein directly from a pre-extracted material
     * name string, without requiring a full {@link AsteroidDefinition}.
     *
     * <p>Semantics are otherwise identical to
     * {@link #placeOreVein(ServerLevel, AsteroidDefinition, int, int)}.
     *
     * @param level           the server level being saved data into
     * @param primaryMaterial pre-extracted material name, e.g. {@code "iron"}
     * @param centreX         world-block X of the streaming sector centre
     * @param centreZ         world-block Z of the streaming sector centre
     */
    public static void placeOreVein(
            ServerLevel level,
            String primaryMaterial,
            int centreX,
            int centreZ) {

        if (!GTCEU_LOADED) return;
        // An empty or null name is rejected before the lookup, since an empty name would query
        // deepspace:deepspace_.
        if (primaryMaterial == null || primaryMaterial.isEmpty()) return;

        Object oreDef = findOreDefinition(primaryMaterial);
        if (oreDef == null) {
            DeepSpaceMod.LOGGER.warn(
                "[GTCEuCompat] No BedrockOreDefinition for material '{}' -- " +
                "ensure data/gtceu/bedrock_ore_veins/deepspace_{}.json is loaded",
                primaryMaterial, primaryMaterial);
            return;
        }

        injectOreVein(level, oreDef, primaryMaterial, centreX, centreZ);
    }

    /**
     * Extracts the primary material key from a {@code gtceu:} ore
     * {@link ResourceLocation} by stripping a known stone-type prefix and
     * the trailing {@code _ore}.
     *
     * <p>Prefixes checked in order (first match is stripped):
     * <ul>
     *   <li>red_granite_</li>
     *   <li>deepslate_</li>
     *   <li>andesite_</li>
     *   <li>granite_</li>
     *   <li>diorite_</li>
     *   <li>marble_</li>
     *   <li>basalt_</li>
     *   <li>tuff_</li>
     *   <li>stone_</li>
     * </ul>
     */
    private static String extractPrimaryMaterial(ResourceLocation oreRl) {
        if (!"gtceu".equals(oreRl.m_135827_())) return null;

        String path = oreRl.m_135815_();          // e.g. "deepslate_iron_ore"
        final String[] PREFIXES = {
            "red_granite_", "deepslate_", "andesite_", "granite_",
            "diorite_", "marble_", "basalt_", "tuff_", "stone_"
        };
        // Only the first matching prefix is stripped: "stone_deepslate_iron_ore" becomes
        // "deepslate_iron".
        for (String prefix : PREFIXES) {
            if (path.startsWith(prefix)) {
                path = path.substring(prefix.length());
                break;
            }
        }
        // Strip trailing "_ore" so "iron_ore" → "iron"
        if (path.endsWith("_ore")) {
            // Example: "deepslate_iron_ore" becomes "iron_ore" after the prefix step, then "iron".
            path = path.substring(0, path.length() - 4);
        }
        return path;
    }

    /**
     * Looks up the {@code BedrockOreDefinition} registered under
     * {@code deepspace:deepspace_{primaryMaterial}}; found definitions are cached.
     */
    private static Object findOreDefinition(String primaryMaterial) {
        // Cache hit — avoids repeated registry lookups across multiple asteroids
        // that share the same dominant ore material.
        Object cached = ORE_DEF_CACHE.get(primaryMaterial);
        // Only found definitions are cached, so a missing material is looked up and warned about
        // again on every call.
        if (cached != null) return cached;

        try {
            // Build the expected ResourceLocation key directly rather than iterating
            // the entire registry.
            ResourceLocation id = new ResourceLocation(
                    "deepspace", "deepspace_" + primaryMaterial);

            Class<?> regClass = Class.forName("com.gregtechceu.gtceu.api.registry.GTRegistries");
            Object registry = regClass.getField("BEDROCK_ORE_DEFINITIONS").get(null);

            // registry.get(key) — direct lookup, no iteration needed.
            Method get = registry.getClass().getMethod("get", Object.class);
            // A direct key lookup, so the definition must be registered under exactly
            // deepspace:deepspace_{material}.
            Object def = get.invoke(registry, id);

            if (def != null) {
                // ConcurrentHashMap accepts no null values, so the put is limited to found
                // definitions.
                ORE_DEF_CACHE.put(primaryMaterial, def);
                DeepSpaceMod.LOGGER.debug(
                        "[GTCEuCompat] Ore def cached: '{}' for material '{}'", id, primaryMaterial);
            } else {
                DeepSpaceMod.LOGGER.warn(
                        "[GTCEuCompat] Ore def not found: '{}' -- check kubejs/server_scripts/ores/deepspace_bedrock_ore_veins.js " +
                        "and that doBedrockOres=true in gtceu-common.toml", id);
            }
            return def;

        } catch (Exception e) {
            DeepSpaceMod.LOGGER.debug(
                "[GTCEuCompat] findOreDefinition('{}') error: {} {}",
                primaryMaterial, e.getClass().getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * Reads GTCEu's own {@code bedrockOreDistance} config value via reflection.
     *
     * <p>Takes a plain number as is; else tries a {@code value} field, then {@code getValue()}, then {@code get()}.
     * Returns {@value #DEFAULT_ORE_GRID_SIZE} if the value can't be resolved.</p>
     */
    private static int getBedrockOreGridSize() {
        try {
            Class<?> holderClass = Class.forName("com.gregtechceu.gtceu.config.ConfigHolder");
            Object holder = holderClass.getField("INSTANCE").get(null);

            Object worldgen = holder.getClass().getField("worldgen").get(holder);
            Object oreVeins = worldgen.getClass().getField("oreVeins").get(worldgen);
            // field name: bedrockOreDistance
            Object configurable = oreVeins.getClass().getField("bedrockOreDistance").get(oreVeins);
            // GTCEu keeps the setting as a plain int field.
            if (configurable instanceof Number n) return n.intValue();

            // Three ways of reading the value are tried in turn; the first that yields a Number
            // wins.
            try {
                Object v = configurable.getClass().getField("value").get(configurable);
                if (v instanceof Number) return ((Number) v).intValue();
            } catch (Exception ignored) {}

            try {
                Method getValue = configurable.getClass().getMethod("getValue");
                Object v = getValue.invoke(configurable);
                if (v instanceof Number) return ((Number) v).intValue();
            } catch (Exception ignored) {}

            try {
                Method get = configurable.getClass().getMethod("get");
                Object v = get.invoke(configurable);
                if (v instanceof Number) return ((Number) v).intValue();
            } catch (Exception ignored) {}

        } catch (Exception ignored) {}

        // Also returned if any step of the field chain (INSTANCE, worldgen, oreVeins,
        // bedrockOreDistance) fails.
        return DEFAULT_ORE_GRID_SIZE;
    }

    /**
     * Writes one {@code OreVeinWorldEntry} into
     * {@code BedrockOreVeinSavedData} at the centre chunk, with a seeded yield
     * and 160 ops.
     *
     * <p>ContainsKey guard ensures we never clobber an existing assignment.
     */
    private static void injectOreVein(
            ServerLevel level,
            Object oreDef,
            String primaryMaterial,
            int centreX,
            int centreZ) {

        try {
            Class<?> savedDataClass = Class.forName(
                "com.gregtechceu.gtceu.api.data.worldgen.bedrockore.BedrockOreVeinSavedData");

            Method getOrCreate = savedDataClass.getMethod("getOrCreate", ServerLevel.class);
            Object savedData = getOrCreate.invoke(null, level);
            if (savedData == null) {
                DeepSpaceMod.LOGGER.warn(
                    "[GTCEuCompat] BedrockOreVeinSavedData.getOrCreate returned null " +
                    "for ore vein '{}' -- ensure this runs on main server thread",
                    primaryMaterial);
                return;
            }

            Field veinOresField = savedDataClass.getField("veinOres");
            @SuppressWarnings("unchecked")
            HashMap<Object, Object> veinOres =
                    (HashMap<Object, Object>) veinOresField.get(savedData);

            // The streaming sector centre IS the asteroid centre.
            // We write one entry at the bedrock-ore grid cell containing that chunk.
            int gridSize = getBedrockOreGridSize();
            int asteroidCX = Math.floorDiv(centreX >> 4, gridSize);
            int asteroidCZ = Math.floorDiv(centreZ >> 4, gridSize);
            ChunkPos gridKey = new ChunkPos(asteroidCX, asteroidCZ);

            // Unlike the fluid path, only one chunk is written, so an existing entry there means
            // no ore vein is added for this asteroid.
            if (veinOres.containsKey(gridKey)) {
                // This chunk already has an ore vein — respect it.
                DeepSpaceMod.LOGGER.debug(
                    "[GTCEuCompat] Chunk [{},{}] already has a bedrock ore vein -- skipping '{}'",
                    asteroidCX, asteroidCZ, primaryMaterial);
                return;
            }

            // Compute seed-entry yield from chunk coords
            int oreYield = computeSeedOreYield(asteroidCX, asteroidCZ);

            // 160 is the ops count; the log below reports yield × 160 as the total, e.g. 50 × 160
            // = 8000.
            Object entry = newOreVeinWorldEntry(oreDef, oreYield, 160);
            if (entry == null) return;

            veinOres.put(gridKey, entry);

            try {
                savedDataClass.getMethod("m_77762_").invoke(savedData); // SavedData#setDirty()
            } catch (Exception ignored) {}

            DeepSpaceMod.LOGGER.info(
                "[GTCEuCompat] Ore vein injected: material='{}' chunk=[{},{}] " +
                "oreYield={} ops={} totalOres={}",
                primaryMaterial, asteroidCX, asteroidCZ,
                oreYield, 160,
                (long) oreYield * 160L);

        } catch (ClassNotFoundException e) {
            DeepSpaceMod.LOGGER.debug("[GTCEuCompat] BedrockOreVeinSavedData not found");
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.warn(
                "[GTCEuCompat] Ore vein injection failed for '{}': {} ({})",
                primaryMaterial, e.getClass().getSimpleName(), e.getMessage());
            DeepSpaceMod.LOGGER.debug("[GTCEuCompat] Stack:", e);
        }
    }

    /**
     * Creates an {@code OreVeinWorldEntry} for the given ore definition and
     * op-count. Uses reflection since both classes are GTCEu API types.
     */
    private static Object newOreVeinWorldEntry(Object oreDef, int oreYield, int opsRemaining) {
        try {
            Class<?> entryClass = Class.forName(
                "com.gregtechceu.gtceu.api.data.worldgen.bedrockore.OreVeinWorldEntry");
            Class<?> defClass = Class.forName(
                "com.gregtechceu.gtceu.api.data.worldgen.bedrockore.BedrockOreDefinition");
            Constructor<?> ctor = entryClass.getConstructor(defClass, int.class, int.class);
            return ctor.newInstance(oreDef, oreYield, opsRemaining);
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.warn("[GTCEuCompat] newOreVeinWorldEntry: {}", e.getMessage());
            return null;
        }
    }

    /**
     * Computes a stable seed yield for the ore entry at the given chunk coords.
     *
     * <p>Uses a mixing hash over the chunk coords, mapped onto the
     * {@link #ORE_YIELD_MIN}–{@link #ORE_YIELD_MAX} range so different asteroids
     * feel meaningfully different while being deterministic per position.
     */
    private static int computeSeedOreYield(int chunkX, int chunkZ) {
        // XOR-shift mixing — produces a stable hash for any (chunkX, chunkZ)
        long seed = (long) chunkX * -7046029254386353131L
                  ^ (long) chunkZ * 7809847782465536322L;
        // XOR-shift and multiply rounds so nearby chunk coords give unrelated seeds.
        seed ^= seed >>> 30;
        seed *= -4658895280553007687L;
        seed ^= seed >>> 27;
        seed *= -7723592293110705685L;
        seed ^= seed >>> 31;

        int range = ORE_YIELD_MAX - ORE_YIELD_MIN + 1;   // 75
        // Maps the seed onto 26–100 inclusive: the remainder is 0–74, then 26 is added.
        return ORE_YIELD_MIN + (int)(Math.abs(seed) % range);
    }

    /** Returns true if GTCEu is loaded and the given id is in the {@code gtceu} namespace. */
    public static boolean isGTFluid(ResourceLocation rl) {
        if (!GTCEU_LOADED) return false;
        // Checks only the namespace; the id is not checked against any registry.
        return "gtceu".equals(rl.m_135827_());
    }
}
