/*
 * Keeps a static registry of travel destinations and wraps Ad Astra's oxygen API for ship
 * interiors. init() fills the maps through registerPair and registerDim, and every lookup method
 * reads those maps afterwards, so lookups made before init() find nothing. Each paired entry goes
 * into both directional surface/orbit maps, and each entry puts a tier, a hop value and a
 * lowercase alias into the shared maps. The three oxygen helpers check EltaViaMod.AD_ASTRA_LOADED
 * first and turn any error from OxygenApi into a log line or a false result.
 */
package com.eltavia.integration.adastra;

import com.eltavia.EltaViaMod;

import earth.terrarium.adastra.api.systems.OxygenApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * All state is static and lives for the class lifetime; no instance is needed.
 */
public class AdAstraIntegration {

    // -----------------------------------------------------------------------
    // Static registries – populated in init()
    // -----------------------------------------------------------------------

    /** tier required to fly to each dimension */
    private static final Map<ResourceLocation, Integer> PLANET_TIER_MAP = new LinkedHashMap<>();

    /** hop position of each dimension, compared to compute hop distances */
    private static final Map<ResourceLocation, Integer> PLANET_HOP_MAP = new LinkedHashMap<>();

    /** ground ↔ orbit pairing */
    private static final Map<ResourceLocation, ResourceLocation> SURFACE_TO_ORBIT = new LinkedHashMap<>();
    /**
     * Inverse of SURFACE_TO_ORBIT, written in the same registerPair call, so a surface maps to an
     * orbit exactly when that orbit maps back; dimensions added with registerDim are in neither
     * map.
     */
    private static final Map<ResourceLocation, ResourceLocation> ORBIT_TO_SURFACE = new LinkedHashMap<>();

    /** destination name alias → ResourceLocation */
    private static final Map<String, ResourceLocation> NAME_ALIAS = new LinkedHashMap<>();

    /** dimensions that are always forbidden as jump destinations */
    private static final Set<ResourceLocation> FORBIDDEN_DESTINATIONS = new HashSet<>(
        List.of(
            new ResourceLocation("minecraft", "the_nether"),
            new ResourceLocation("minecraft", "the_end"),
            new ResourceLocation("bloodmagic", "dungeon"),
            new ResourceLocation("ae2", "spatial_storage")
        )
    );

    /**
     * Checks only the fixed set above, independent of the registry, so a forbidden dimension
     * returns true even when it has a tier entry.
     */
    public static boolean isForbidden(ResourceLocation dim) {
        return FORBIDDEN_DESTINATIONS.contains(dim);
    }

    // -----------------------------------------------------------------------
    // Initialisation
    // -----------------------------------------------------------------------

    public static void init() {
        // Calling init() again re-puts the same keys, so map sizes stay the same rather than
        // doubling.
        EltaViaMod.LOGGER.info("[EltaVia] Initializing Ad Astra integration...");
        // After this call PLANET_TIER_MAP holds 103 keys: 50 pairs give 100 entries and
        // registerDim adds 3.
        populatePlanetRegistry();
        EltaViaMod.LOGGER.info("[EltaVia] Ad Astra: {} dimensions registered", PLANET_TIER_MAP.size());
    }

    private static void populatePlanetRegistry() {
        // registerPair(surfaceId, surfaceAlias, orbitId, orbitAlias, tier, hops)

        // ---- Ad Astra core ----
        registerDim("minecraft:overworld", "overworld", 1, 3);

        // The last two arguments are tier and hop position; orbit and surface get the same values,
        // so moon and moon_orbit are both tier 1 at hop 4.
        registerPair("ad_astra:moon",   "moon",   "ad_astra:moon_orbit",   "moon_orbit",   1,  4);
        registerPair("ad_astra:mars",   "mars",   "ad_astra:mars_orbit",   "mars_orbit",   2,  4);
        registerPair("ad_astra:venus",  "venus",  "ad_astra:venus_orbit",  "venus_orbit",  2,  2);
        registerPair("ad_astra:mercury","mercury","ad_astra:mercury_orbit","mercury_orbit",3,  1);
        registerPair("ad_astra:glacio", "glacio", "ad_astra:glacio_orbit", "glacio_orbit", 2, 10);
        // Hop values are compared only by difference in getHopDistance, so proxima_b at 15 is 10
        // hops from overworld at 3.
        registerPair("ad_astra:proxima_b","proxima_b","ad_astra:proxima_b_orbit","proxima_b_orbit",3,15);

        // ---- ad_extendra ----
        registerPair("ad_extendra:b",       "b",       "ad_extendra:b_orbit",       "b_orbit",       1, 10);
        registerPair("ad_extendra:ceres",   "ceres",   "ad_extendra:ceres_orbit",   "ceres_orbit",   2, 11);
        registerPair("ad_extendra:eris",    "eris",    "ad_extendra:eris_orbit",    "eris_orbit",    3, 12);
        registerPair("ad_extendra:gonggong","gonggong","ad_extendra:gonggong_orbit","gonggong_orbit",3, 13);
        registerPair("ad_extendra:haumea",  "haumea",  "ad_extendra:haumea_orbit",  "haumea_orbit",  3, 14);
        registerPair("ad_extendra:jupiter", "jupiter", "ad_extendra:jupiter_orbit", "jupiter_orbit", 2,  5);
        registerPair("ad_extendra:makemake","makemake","ad_extendra:makemake_orbit","makemake_orbit",3, 15);
        registerPair("ad_extendra:neptune", "neptune", "ad_extendra:neptune_orbit", "neptune_orbit", 3,  8);
        registerPair("ad_extendra:orcus",   "orcus",   "ad_extendra:orcus_orbit",   "orcus_orbit",   3, 16);
        registerPair("ad_extendra:pluto",   "pluto",   "ad_extendra:pluto_orbit",   "pluto_orbit",   3,  9);
        registerPair("ad_extendra:quaoar",  "quaoar",  "ad_extendra:quaoar_orbit",  "quaoar_orbit",  3, 17);
        registerPair("ad_extendra:saturn",  "saturn",  "ad_extendra:saturn_orbit",  "saturn_orbit",  2,  6);
        registerPair("ad_extendra:sedna",   "sedna",   "ad_extendra:sedna_orbit",   "sedna_orbit",   3, 18);
        registerPair("ad_extendra:uranus",  "uranus",  "ad_extendra:uranus_orbit",  "uranus_orbit",  3,  7);

        // ---- sogcore ----
        registerPair("sogcore:asteroid_belt","asteroid_belt","sogcore:asteroid_belt_orbit","asteroid_belt_orbit",3,11);

        // ---- solar_system dim ----
        registerDim("ad_astra:solar_system", "solar_system", 1, 3);

        // ---- deepspace dim ----
        registerDim("deepspace:deep_space", "deep_space", 1, 20);
        // Adds a second alias for the same dimension, so both "deep_space" and "deepspace" resolve
        // to deepspace:deep_space; aliases can outnumber dimensions.
        NAME_ALIAS.put("deepspace", rl("deepspace:deep_space"));

        // ---- planetsplus (jovian moons + misc) ----
        registerPair("planetsplus:io",        "io",        "planetsplus:io_orbit",        "io_orbit",        2,  6);
        registerPair("planetsplus:europa",    "europa",    "planetsplus:europa_orbit",    "europa_orbit",    2,  6);
        registerPair("planetsplus:ganymede",  "ganymede",  "planetsplus:ganymede_orbit",  "ganymede_orbit",  2,  6);
        registerPair("planetsplus:callisto",  "callisto",  "planetsplus:callisto_orbit",  "callisto_orbit",  2,  6);
        registerPair("planetsplus:diater",    "diater",    "planetsplus:diater_orbit",    "diater_orbit",    2,  6);
        registerPair("planetsplus:jada",      "jada",      "planetsplus:jada_orbit",      "jada_orbit",      2,  6);
        registerPair("planetsplus:titan",     "titan",     "planetsplus:titan_orbit",     "titan_orbit",     2,  7);
        registerPair("planetsplus:enceladus", "enceladus", "planetsplus:enceladus_orbit", "enceladus_orbit", 2,  7);
        registerPair("planetsplus:iapetus",   "iapetus",   "planetsplus:iapetus_orbit",   "iapetus_orbit",   2,  7);
        // The aliases carry a pp_ prefix because "pluto" is already mapped to ad_extendra:pluto
        // above; reusing it would overwrite that alias in NAME_ALIAS, since put replaces the
        // earlier value.
        registerPair("planetsplus:pluto",     "pp_pluto",  "planetsplus:pluto_orbit",     "pp_pluto_orbit",  3,  9);
        registerPair("planetsplus:charon",    "charon",    "planetsplus:charon_orbit",    "charon_orbit",    3,  8);
        registerPair("planetsplus:glacies",   "glacies",   "planetsplus:glacies_orbit",   "glacies_orbit",   3, 10);
        registerPair("planetsplus:vulcan",    "vulcan",    "planetsplus:vulcan_orbit",    "vulcan_orbit",    3, 11);
        registerPair("planetsplus:dune",      "dune",      "planetsplus:dune_orbit",      "dune_orbit",      3, 12);
        registerPair("planetsplus:galia",     "galia",     "planetsplus:galia_orbit",     "galia_orbit",     3, 13);
        registerPair("planetsplus:flade",     "flade",     "planetsplus:flade_orbit",     "flade_orbit",     3, 14);
        registerPair("planetsplus:dytiona",   "dytiona",   "planetsplus:dytiona_orbit",   "dytiona_orbit",   4, 15);
        registerPair("planetsplus:fierer",    "fierer",    "planetsplus:fierer_orbit",    "fierer_orbit",    4, 16);
        registerPair("planetsplus:mixeus",    "mixeus",    "planetsplus:mixeus_orbit",    "mixeus_orbit",    4, 17);
        registerPair("planetsplus:reveda",    "reveda",    "planetsplus:reveda_orbit",    "reveda_orbit",    4, 18);
        registerPair("planetsplus:evedva",    "evedva",    "planetsplus:evedva_orbit",    "evedva_orbit",    4, 19);
        registerPair("planetsplus:eclipsa",   "eclipsa",   "planetsplus:eclipsa_orbit",   "eclipsa_orbit",   4, 20);
        registerPair("planetsplus:ringetic",  "ringetic",  "planetsplus:ringetic_orbit",  "ringetic_orbit",  4, 21);
        registerPair("planetsplus:atmas",     "atmas",     "planetsplus:atmas_orbit",     "atmas_orbit",     5, 22);
        registerPair("planetsplus:sorea",     "sorea",     "planetsplus:sorea_orbit",     "sorea_orbit",     4, 23);
        registerPair("planetsplus:molvon",    "molvon",    "planetsplus:molvon_orbit",    "molvon_orbit",    4, 24);
        registerPair("planetsplus:soulfer",   "soulfer",   "planetsplus:soulfer_orbit",   "soulfer_orbit",   5, 25);
        registerPair("planetsplus:dread",     "dread",     "planetsplus:dread_orbit",     "dread_orbit",     8, 26);
        registerPair("planetsplus:vonic",     "vonic",     "planetsplus:vonic_orbit",     "vonic_orbit",     8, 27);
    }

    /**
     * Writes six map entries per call. A later call with the same id replaces the earlier tier,
     * hop and pairing values.
     */
    private static void registerPair(String surfId, String surfAlias,
                                      String orbId,  String orbAlias,
                                      int tier, int hops) {
        ResourceLocation surf = rl(surfId);
        ResourceLocation orb  = rl(orbId);

        PLANET_TIER_MAP.put(surf, tier);
        PLANET_TIER_MAP.put(orb,  tier);
        PLANET_HOP_MAP.put(surf, hops);
        PLANET_HOP_MAP.put(orb,  hops);
        SURFACE_TO_ORBIT.put(surf, orb);
        ORBIT_TO_SURFACE.put(orb, surf);
        // Aliases are stored in lowercase so findDimensionByName can match any letter case after
        // lowercasing its own input.
        NAME_ALIAS.put(surfAlias.toLowerCase(), surf);
        NAME_ALIAS.put(orbAlias.toLowerCase(),  orb);
    }

    /**
     * Registers a standalone dimension with a tier, hop and alias but no orbit pairing, so isOrbit
     * and hasSurface both return false for it.
     */
    private static void registerDim(String id, String alias, int tier, int hops) {
        ResourceLocation loc = rl(id);
        PLANET_TIER_MAP.put(loc, tier);
        PLANET_HOP_MAP.put(loc, hops);
        NAME_ALIAS.put(alias.toLowerCase(), loc);
    }

    /**
     * The ResourceLocation constructor splits namespace and path on the colon, so "ad_astra:mars"
     * becomes namespace ad_astra and path mars.
     */
    private static ResourceLocation rl(String s) {
        return new ResourceLocation(s);
    }

    // -----------------------------------------------------------------------
    // Public API
    // -----------------------------------------------------------------------

    /**
     * Returns the minimum ship tier required to travel to {@code dim}.
     * Empty if the dimension is not in the known planet registry.
     */
    public static Optional<Integer> getRequiredTier(ResourceLocation dim) {
        // Map.get returns null for an unknown key, and ofNullable turns that into an empty
        // Optional.
        return Optional.ofNullable(PLANET_TIER_MAP.get(dim));
    }

    /**
     * Returns the hop distance between two dimensions as the difference of their hop values
     * (unknown dimensions count as 1). If both are the same dimension, returns 0.
     */
    public static int getHopDistance(ResourceLocation src, ResourceLocation dest) {
        // Equal dimensions short-circuit to 0 before any lookup.
        if (src.equals(dest)) return 0;
        // Unregistered dimensions default to hop value 1, the same value as mercury. Example: mars
        // (4) to jupiter (5) gives |5 - 4| = 1, and an unregistered dimension to mercury gives |1
        // - 1| = 0.
        int s = PLANET_HOP_MAP.getOrDefault(src,  1);
        int d = PLANET_HOP_MAP.getOrDefault(dest, 1);
        return Math.abs(d - s);
    }

    /**
     * All dimension IDs and aliases for tab-completion / destination listing.
     */
    public static List<String> getKnownDimensionIds() {
        // Full ids contain a colon and aliases never do, so the two halves of the list cannot
        // overlap. Both maps are LinkedHashMaps, so entries come out in registration order.
        List<String> ids = new ArrayList<>();
        PLANET_TIER_MAP.keySet().forEach(k -> ids.add(k.toString()));
        ids.addAll(NAME_ALIAS.keySet());
        return ids;
    }

    /**
     * Resolve a dimension identifier from a friendly name (e.g. "mars", "moon_orbit")
     * or a full ResourceLocation string ("ad_astra:mars").
     *
     * @return the matching ResourceLocation, or {@code null}
     */
    @Nullable
    public static ResourceLocation findDimensionByName(String name) {
        // name must not be null, because toLowerCase is called on it. Aliases are tried first, so
        // "Mars" resolves through the alias map to ad_astra:mars.
        ResourceLocation byAlias = NAME_ALIAS.get(name.toLowerCase());
        if (byAlias != null) return byAlias;
        // A string with a colon is parsed as a full id whether or not it is registered, so
        // "foo:bar" returns a location that getRequiredTier will report as empty.
        if (name.contains(":")) {
            try {
                // The constructor throws on characters it does not allow, and the catch turns that
                // into null.
                return new ResourceLocation(name);
            } catch (Exception e) {
                return null;
            }
        }
        // A name with no alias and no colon, such as "marz", cannot be resolved.
        return null;
    }

    /**
     * Returns null for orbits, standalone dimensions and unknown ids, because only registerPair
     * fills this map.
     */
    @Nullable
    public static ResourceLocation getOrbitForSurface(ResourceLocation s) { return SURFACE_TO_ORBIT.get(s); }

    @Nullable
    public static ResourceLocation getSurfaceForOrbit(ResourceLocation o) { return ORBIT_TO_SURFACE.get(o); }

    /**
     * isOrbit checks the orbit-to-surface keys and hasSurface checks the surface-to-orbit keys, so
     * for a paired surface such as ad_astra:moon, hasSurface is true and isOrbit is false.
     */
    public static boolean isOrbit(ResourceLocation d)   { return ORBIT_TO_SURFACE.containsKey(d); }
    public static boolean hasSurface(ResourceLocation d) { return SURFACE_TO_ORBIT.containsKey(d); }

    // -----------------------------------------------------------------------
    // OxygenApi helpers
    // -----------------------------------------------------------------------

    public static void registerShipAtmosphere(ServerLevel level, Set<BlockPos> blocks) {
        // When the flag is false, OxygenApi is never touched and the call does nothing.
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        try {
            // Passes the whole block set in one call with the flag set to true. Any failure is
            // logged at debug level and is not rethrown, so the caller cannot see it.
            OxygenApi.API.setOxygen(level, blocks, true);
        } catch (Throwable t) {
            // Catching Throwable also covers Errors such as linkage failures, not only Exceptions.
            EltaViaMod.LOGGER.debug("[EltaVia:AdAstra] setOxygen: {}", t.getMessage());
        }
    }

    public static void unregisterShipAtmosphere(ServerLevel level, Set<BlockPos> blocks) {
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        try {
            // Should receive the same block set that was passed to registerShipAtmosphere for that
            // level. Failures are logged at debug level and swallowed, as in
            // registerShipAtmosphere.
            OxygenApi.API.removeOxygen(level, blocks);
        } catch (Throwable t) {
            EltaViaMod.LOGGER.debug("[EltaVia:AdAstra] removeOxygen: {}", t.getMessage());
        }
    }

    public static boolean hasOxygenAt(Level level, BlockPos pos) {
        // Both the unloaded case and any thrown error return false, so callers cannot tell "no
        // oxygen" from "could not check".
        if (!EltaViaMod.AD_ASTRA_LOADED) return false;
        try {
            return OxygenApi.API.hasOxygen(level, pos);
        } catch (Throwable t) {
            return false;
        }
    }
}
