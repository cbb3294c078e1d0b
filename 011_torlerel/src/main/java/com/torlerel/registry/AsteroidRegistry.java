package com.torlerel.registry;

import com.torlerel.DeepSpaceMod;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

/**
 * Zone and asteroid registry loaded from the bundled registry JSON.
 *
 * <p>A candidate coordinate's block distance resolves its zone;
 * {@link #selectAsteroid(String, long)} then weight-picks one authored
 * asteroid deterministically from that zone's pool.
 */
public final class AsteroidRegistry {

    private static final Gson GSON = new Gson();

    // ── Singleton state (volatile for safe hot-refresh) ─────────────────
    private static volatile Map<String, ZoneDefinition> zones = Map.of();
    private static volatile Map<String, AsteroidDefinition> asteroids = Map.of();
    private static volatile List<ZoneDefinition> orderedZones = List.of();

    // Selection caches built at load time
    private static volatile List<AsteroidDefinition> allList = List.of();

    private static volatile Map<String, List<AsteroidDefinition>> asteroidsByZone = Map.of();
    private static volatile Map<String, Integer> totalWeightByZone = Map.of();

    private AsteroidRegistry() {}

    // ═══════════════════════════════════════════════════════════════════
    //  Loading
    // ═══════════════════════════════════════════════════════════════════

    public static void load() {
        try {
            InputStream is = AsteroidRegistry.class.getResourceAsStream(
                    "/data/deepspace/registry/deepspace-registry.json");
            if (is == null) {
                DeepSpaceMod.LOGGER.error("[AsteroidRegistry] Registry JSON not found in jar!");
                return;
            }
            JsonObject root;
            try (InputStreamReader reader = new InputStreamReader(is, StandardCharsets.UTF_8)) {
                root = GSON.fromJson(reader, JsonObject.class);
            }
            parseRegistry(root);
        } catch (Exception e) {
            DeepSpaceMod.LOGGER.error("[AsteroidRegistry] Failed to load registry", e);
        }
    }

    private static void parseRegistry(JsonObject root) {
        Map<String, ZoneDefinition> zoneMap = new LinkedHashMap<>();
        List<ZoneDefinition> zoneList = new ArrayList<>();

        JsonArray zonesArr = root.getAsJsonArray("zones");
        for (JsonElement el : zonesArr) {
            JsonObject z = el.getAsJsonObject();
            String id = z.get("id").getAsString();
            String name = z.get("name").getAsString();
            JsonArray dist = z.getAsJsonArray("distance_blocks");
            int dMin = dist.get(0).getAsInt();
            int dMax = dist.get(1).getAsInt();

            List<String> tiers = new ArrayList<>();
            for (JsonElement t : z.getAsJsonArray("tier")) {
                tiers.add(t.getAsString());
            }
            ZoneDefinition zd = new ZoneDefinition(id, name, dMin, dMax, tiers);
            zoneMap.put(id, zd);
            zoneList.add(zd);
        }
        // Resolve in ascending distance order so the authored zones don't need
        // to be sorted in the JSON.
        zoneList.sort(Comparator.<ZoneDefinition>comparingInt(z -> z.distanceMin));

        // Parse asteroids and build pools + weight sums
        Map<String, AsteroidDefinition> asteroidMap = new LinkedHashMap<>();
        Map<String, List<AsteroidDefinition>> byZone = new HashMap<>();
        Map<String, Integer> weightByZone = new HashMap<>();

        JsonArray asteroidsArr = root.getAsJsonArray("asteroids");
        for (JsonElement el : asteroidsArr) {
            JsonObject a = el.getAsJsonObject();

            String id = a.get("id").getAsString();
            String zoneId = a.get("zone").getAsString();
            int weight = a.get("spawn_weight").getAsInt();
            String category = a.get("category").getAsString();

            List<ResourceLocation> outerShell = parseRLList(a, "outer_shell");
            List<ResourceLocation> innerBlocks = parseRLList(a, "inner_blocks");
            List<ResourceLocation> ores = parseRLList(a, "ores");

            ResourceLocation fluid = null;
            if (a.has("fluid") && !a.get("fluid").isJsonNull()) {
                String fs = a.get("fluid").getAsString();
                if (!fs.isEmpty()) fluid = new ResourceLocation(fs);
            }

            boolean hasDrillingVein = a.has("has_drilling_vein") && a.get("has_drilling_vein").getAsBoolean();
            long avgFluid = a.has("avg_fluid_amount_mb") ? a.get("avg_fluid_amount_mb").getAsLong() : 0L;
            boolean gravityLayered = a.has("gravity_layered") && a.get("gravity_layered").getAsBoolean();

            AsteroidDefinition def = new AsteroidDefinition(id, zoneId, weight, category,
                    outerShell, innerBlocks, ores, fluid, hasDrillingVein, avgFluid, gravityLayered);
            asteroidMap.put(id, def);

            byZone.computeIfAbsent(zoneId, k -> new ArrayList<>()).add(def);
            weightByZone.merge(zoneId, weight, Integer::sum);
        }

        // Publish the new state
        zones = Collections.unmodifiableMap(zoneMap);
        orderedZones = Collections.unmodifiableList(zoneList);
        asteroids = Collections.unmodifiableMap(asteroidMap);
        allList = List.copyOf(asteroidMap.values());
        Map<String, List<AsteroidDefinition>> frozenByZone = new HashMap<>();
        byZone.forEach((k, v) -> frozenByZone.put(k, Collections.unmodifiableList(v)));
        asteroidsByZone = Collections.unmodifiableMap(frozenByZone);
        totalWeightByZone = Collections.unmodifiableMap(weightByZone);

        DeepSpaceMod.LOGGER.info("[AsteroidRegistry] Loaded {} zones, {} asteroid types",
                zones.size(), asteroids.size());
    }

    private static List<ResourceLocation> parseRLList(JsonObject obj, String key) {
        List<ResourceLocation> list = new ArrayList<>();
        if (!obj.has(key) || obj.get(key).isJsonNull()) return list;
        JsonArray arr = obj.getAsJsonArray(key);
        for (JsonElement el : arr) {
            String s = el.getAsString();
            if (!s.isBlank()) list.add(new ResourceLocation(s));
        }
        return list;
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Zone resolution
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Resolves the zone for a block distance. Relies on {@code orderedZones}
     * being sorted ascending by distanceMin; if no zone contains the distance
     * the outermost zone is returned, and null only if there are no zones.
     */
    public static ZoneDefinition resolveZone(double blockDistance) {
        List<ZoneDefinition> oz = orderedZones;
        for (ZoneDefinition z : oz) {
            if (z.contains(blockDistance)) return z;
        }
        // No zone contains the distance — fall back to the outermost zone.
        return oz.isEmpty() ? null : oz.get(oz.size() - 1);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Asteroid selection (deterministic weighted pick)
    // ═══════════════════════════════════════════════════════════════════

    /**
     * Deterministically picks an asteroid from the zone pool using spawn_weight.
     * Returns null if the zone has no asteroids or its total weight is zero.
     */
    public static AsteroidDefinition selectAsteroid(String zoneId, long seed) {
        List<AsteroidDefinition> pool = asteroidsByZone.get(zoneId);
        if (pool == null || pool.isEmpty()) return null;
        int totalWeight = totalWeightByZone.getOrDefault(zoneId, 0);
        if (totalWeight == 0) return null;

        // Mix the seed through the MurmurHash3 64-bit finalizer so adjacent seeds pick different asteroids
        long rng = seed ^ 0x6C62272E07BB0142L;
        rng ^= rng >>> 33;
        rng *= 0xff51afd7ed558ccdL;
        rng ^= rng >>> 33;
        rng *= 0xc4ceb9fe1a85ec53L;
        rng ^= rng >>> 33;

        int roll = (int) (Math.abs(rng) % totalWeight);
        int cumulative = 0;
        for (AsteroidDefinition def : pool) {
            cumulative += def.spawnWeight;
            if (roll < cumulative) return def;
        }

        // Roll not covered by the summed weights — return last entry
        return pool.get(pool.size() - 1);
    }

    public static List<AsteroidDefinition> allAsteroids() {
        return allList;
    }

    /**
     * Uniform-weight pick across all asteroids (ignores spawn_weight).
     * Returns null only if the registry is empty.
     */
    public static AsteroidDefinition selectUniform(long seed) {
        List<AsteroidDefinition> pool = allList;
        if (pool.isEmpty()) return null;
        long rng = seed ^ 0x6C62272E07BB0142L;
        rng ^= rng >>> 33;
        rng *= 0xff51afd7ed558ccdL;
        rng ^= rng >>> 33;
        rng *= 0xc4ceb9fe1a85ec53L;
        rng ^= rng >>> 33;
        return pool.get((int) (Math.abs(rng) % pool.size()));
    }

    public static List<AsteroidDefinition> getAsteroidsForZone(String zoneId) {
        return asteroidsByZone.getOrDefault(zoneId, List.of());
    }

    public static AsteroidDefinition getAsteroid(String id) {
        return asteroids.get(id);
    }

    // ═══════════════════════════════════════════════════════════════════
    //  Diagnostics
    // ═══════════════════════════════════════════════════════════════════

    public static int asteroidCount() {
        return asteroids.size();
    }

    public static int zoneCount() {
        return zones.size();
    }
}
