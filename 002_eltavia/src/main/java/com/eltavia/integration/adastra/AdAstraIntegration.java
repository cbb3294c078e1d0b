/*
 * Keeps a static registry of known dimensions and wraps Ad Astra's oxygen API. init fills the
 * registry maps once through registerPair and registerDim, and the accessors afterwards only read
 * them, so lookups before init find nothing. Each dimension maps to a tier and a hop value, while
 * surface–orbit pairs are stored in both directions and lowercase short names map to full IDs. The
 * three oxygen wrappers do nothing, or return false, when the AD_ASTRA_LOADED flag is off, and
 * they swallow any Throwable from the API.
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
 * Ad Astra integration: planet registry and OxygenApi calls.
 * Uses:
 *   - OxygenApi  → setOxygen / removeOxygen / hasOxygen
 */
public class AdAstraIntegration {

    // dimension ID → required planet tier
    private static final Map<ResourceLocation, Integer> PLANET_TIER_MAP = new LinkedHashMap<>();
    // dimension ID → hop value used to compute hop distances
    private static final Map<ResourceLocation, Integer> PLANET_HOP_MAP  = new LinkedHashMap<>();

    // surface ↔ orbit pairs
    private static final Map<ResourceLocation, ResourceLocation> SURFACE_TO_ORBIT = new LinkedHashMap<>();
    /**
     * Always filled together with SURFACE_TO_ORBIT in registerPair, so the two maps stay exact
     * inverses of each other.
     */
    private static final Map<ResourceLocation, ResourceLocation> ORBIT_TO_SURFACE = new LinkedHashMap<>();

    // short-name aliases
    private static final Map<String,  ResourceLocation> NAME_ALIAS = new LinkedHashMap<>();

    // Forbidden destinations
    private static final Set<ResourceLocation> FORBIDDEN_DESTINATIONS = new HashSet<>(List.of(
        new ResourceLocation("minecraft", "the_nether"),
        new ResourceLocation("bloodmagic", "dungeon"),
        new ResourceLocation("ae2", "spatial_storage")
    ));

    /**
     * Exact match against a fixed set built at class load, independent of init and of the tier
     * registry.
     */
    public static boolean isForbidden(ResourceLocation dim) {
        return FORBIDDEN_DESTINATIONS.contains(dim);
    }

    public static void init() {
        EltaViaMod.LOGGER.info("[EltaVia] Initializing Ad Astra integration...");
        // Must run before any registry accessor is used; calling it again only overwrites the same
        // keys with the same values.
        populatePlanetRegistry();
        // The count includes orbits, since each registerPair adds two tier entries and each
        // registerDim adds one.
        EltaViaMod.LOGGER.info("[EltaVia] Ad Astra: {} dimensions registered",
                PLANET_TIER_MAP.size());
    }

    // ====== Planet registry ======

    private static void populatePlanetRegistry() {
        // Vanilla dimensions
        registerDim("minecraft:overworld", "overworld", 1, 9);
        // With hop 1 here and 9 for the overworld, getHopDistance between them is |1 − 9| + 1 = 9.
        registerDim("minecraft:the_end", "end",     1, 1);
        // Ad Astra
        registerPair("ad_astra:moon", "moon",  "ad_astra:moon_orbit", "moon_orbit", 1, 2);
        registerPair("ad_astra:mars", "mars",  "ad_astra:mars_orbit", "mars_orbit", 2, 3);
        registerPair("ad_astra:venus","venus", "ad_astra:venus_orbit","venus_orbit",2, 3);
        registerPair("ad_astra:mercury","mercury","ad_astra:mercury_orbit","mercury_orbit",3,4);
        registerPair("ad_astra:glacio", "glacio", "ad_astra:glacio_orbit", "glacio_orbit", 2, 3);
        registerPair("ad_astra:proxima_b","proxima_b","ad_astra:proxima_b_orbit","proxima_b_orbit",3,5);
        // Ad Extendra
        registerPair("ad_extendra:b",       "b",       "ad_extendra:b_orbit",       "b_orbit",       1,2);
        registerPair("ad_extendra:ceres",   "ceres",   "ad_extendra:ceres_orbit",   "ceres_orbit",   2,4);
        registerPair("ad_extendra:eris",    "eris",    "ad_extendra:eris_orbit",    "eris_orbit",    3,6);
        registerPair("ad_extendra:gonggong","gonggong","ad_extendra:gonggong_orbit","gonggong_orbit",3,5);
        registerPair("ad_extendra:haumea",  "haumea",  "ad_extendra:haumea_orbit",  "haumea_orbit",  3,5);
        registerPair("ad_extendra:jupiter", "jupiter", "ad_extendra:jupiter_orbit", "jupiter_orbit", 2,4);
        registerPair("ad_extendra:makemake","makemake","ad_extendra:makemake_orbit","makemake_orbit",3,5);
        registerPair("ad_extendra:neptune", "neptune", "ad_extendra:neptune_orbit", "neptune_orbit", 3,5);
        registerPair("ad_extendra:orcus",   "orcus",   "ad_extendra:orcus_orbit",   "orcus_orbit",   3,5);
        registerPair("ad_extendra:pluto",   "pluto",   "ad_extendra:pluto_orbit",   "pluto_orbit",   3,6);
        registerPair("ad_extendra:quaoar",  "quaoar",  "ad_extendra:quaoar_orbit",  "quaoar_orbit",  3,5);
        registerPair("ad_extendra:saturn",  "saturn",  "ad_extendra:saturn_orbit",  "saturn_orbit",  2,4);
        registerPair("ad_extendra:sedna",   "sedna",   "ad_extendra:sedna_orbit",   "sedna_orbit",   3,6);
        registerPair("ad_extendra:uranus",  "uranus",  "ad_extendra:uranus_orbit",  "uranus_orbit",  3,5);
        // SOGCore
        registerPair("sogcore:asteroid_belt","asteroid_belt","sogcore:asteroid_belt_orbit","asteroid_belt_orbit",3,5);
        // Solar system hub
        registerDim("ad_astra:solar_system", "solar_system", 1, 1);
        // Deep space, with the extra short-name "deepspace"
        registerDim("deepspace:deep_space", "deep_space", 1, 0);
        // Second alias for the same location, so both "deep_space" and "deepspace" resolve to it,
        // and both appear in getKnownDimensionIds.
        NAME_ALIAS.put("deepspace", rl("deepspace:deep_space"));

        // Planets+ dimensions (tiers 2-8)
        registerPair("planetsplus:io","io","planetsplus:io_orbit","io_orbit",2,4);
        registerPair("planetsplus:europa","europa","planetsplus:europa_orbit","europa_orbit",2,4);
        registerPair("planetsplus:ganymede","ganymede","planetsplus:ganymede_orbit","ganymede_orbit",2,4);
        registerPair("planetsplus:callisto","callisto","planetsplus:callisto_orbit","callisto_orbit",2,4);
        registerPair("planetsplus:diater","diater","planetsplus:diater_orbit","diater_orbit",2,4);
        registerPair("planetsplus:jada","jada","planetsplus:jada_orbit","jada_orbit",2,4);
        registerPair("planetsplus:titan","titan","planetsplus:titan_orbit","titan_orbit",2,4);
        registerPair("planetsplus:enceladus","enceladus","planetsplus:enceladus_orbit","enceladus_orbit",2,4);
        registerPair("planetsplus:iapetus","iapetus","planetsplus:iapetus_orbit","iapetus_orbit",2,4);
        // The aliases are prefixed because NAME_ALIAS.put overwrites, and plain "pluto" would
        // otherwise replace the Ad Extendra mapping registered above.
        registerPair("planetsplus:pluto","pp_pluto","planetsplus:pluto_orbit","pp_pluto_orbit",3,6);
        registerPair("planetsplus:charon","charon","planetsplus:charon_orbit","charon_orbit",3,6);
        registerPair("planetsplus:glacies","glacies","planetsplus:glacies_orbit","glacies_orbit",3,4);
        registerPair("planetsplus:vulcan","vulcan","planetsplus:vulcan_orbit","vulcan_orbit",3,5);
        registerPair("planetsplus:dune","dune","planetsplus:dune_orbit","dune_orbit",3,5);
        registerPair("planetsplus:galia","galia","planetsplus:galia_orbit","galia_orbit",3,5);
        registerPair("planetsplus:flade","flade","planetsplus:flade_orbit","flade_orbit",3,5);
        registerPair("planetsplus:dytiona","dytiona","planetsplus:dytiona_orbit","dytiona_orbit",4,6);
        registerPair("planetsplus:fierer","fierer","planetsplus:fierer_orbit","fierer_orbit",4,6);
        registerPair("planetsplus:mixeus","mixeus","planetsplus:mixeus_orbit","mixeus_orbit",4,6);
        registerPair("planetsplus:reveda","reveda","planetsplus:reveda_orbit","reveda_orbit",4,6);
        registerPair("planetsplus:evedva","evedva","planetsplus:evedva_orbit","evedva_orbit",4,6);
        registerPair("planetsplus:eclipsa","eclipsa","planetsplus:eclipsa_orbit","eclipsa_orbit",4,7);
        registerPair("planetsplus:ringetic","ringetic","planetsplus:ringetic_orbit","ringetic_orbit",4,7);
        registerPair("planetsplus:atmas","atmas","planetsplus:atmas_orbit","atmas_orbit",5,7);
        registerPair("planetsplus:sorea","sorea","planetsplus:sorea_orbit","sorea_orbit",4,7);
        registerPair("planetsplus:molvon","molvon","planetsplus:molvon_orbit","molvon_orbit",4,7);
        registerPair("planetsplus:soulfer","soulfer","planetsplus:soulfer_orbit","soulfer_orbit",5,7);
        registerPair("planetsplus:dread","dread","planetsplus:dread_orbit","dread_orbit",8,8);
        registerPair("planetsplus:vonic","vonic","planetsplus:vonic_orbit","vonic_orbit",8,8);
    }

    /**
     * Surface and orbit get the same tier and hops, so moving between them always costs |h − h| +
     * 1 = 1 hop.
     */
    private static void registerPair(String surfId, String surfAlias,
                                      String orbId, String orbAlias,
                                      int tier, int hops) {
        ResourceLocation surf = rl(surfId), orb = rl(orbId);
        PLANET_TIER_MAP.put(surf, tier);  PLANET_TIER_MAP.put(orb, tier);
        PLANET_HOP_MAP.put(surf, hops);   PLANET_HOP_MAP.put(orb, hops);
        SURFACE_TO_ORBIT.put(surf, orb);  ORBIT_TO_SURFACE.put(orb, surf);
        // Aliases are lowercased here and lookups lowercase their input, which makes short-name
        // matching case-insensitive.
        NAME_ALIAS.put(surfAlias.toLowerCase(), surf);
        NAME_ALIAS.put(orbAlias.toLowerCase(), orb);
    }
    private static void registerDim(String id, String alias, int tier, int hops) {
        ResourceLocation loc = rl(id);
        PLANET_TIER_MAP.put(loc, tier); PLANET_HOP_MAP.put(loc, hops);
        NAME_ALIAS.put(alias.toLowerCase(), loc);
    }
    /**
     * A string without a colon gets the default "minecraft" namespace, and malformed input throws;
     * every caller here passes a fixed literal.
     */
    private static ResourceLocation rl(String s) { return new ResourceLocation(s); }

    // ───────────────────────── Registry accessors ──────────────────────────────

    public static Optional<Integer>  getRequiredTier(ResourceLocation dim) {
        // Empty for any unregistered dimension, forbidden ones included.
        return Optional.ofNullable(PLANET_TIER_MAP.get(dim));
    }
    /**
     * Both arguments must be non-null. Only identical IDs give 0, and two different dimensions
     * with equal hop values still give 1.
     */
    public static int getHopDistance(ResourceLocation src, ResourceLocation dest) {
        if (src.equals(dest)) return 0;
        // Unregistered dimensions count as hop value 1. For example, moon (2) to mars (3) gives |3
        // − 2| + 1 = 2, and deep space (0) to the overworld (9) gives 10.
        int s = PLANET_HOP_MAP.getOrDefault(src,1), d = PLANET_HOP_MAP.getOrDefault(dest,1);
        return Math.abs(d - s) + 1;
    }
    /**
     * Returns a new list on each call, with full IDs in registration order followed by every
     * alias, so one dimension can appear more than once.
     */
    public static List<String> getKnownDimensionIds() {
        List<String> ids = new ArrayList<>();
        PLANET_TIER_MAP.keySet().forEach(k -> ids.add(k.toString()));
        ids.addAll(NAME_ALIAS.keySet());
        return ids;
    }
    /** Accepts short names (e.g. "moon") or fully-qualified IDs. */
    @Nullable
    public static ResourceLocation findDimensionByName(String name) {
        // name must be non-null. "Moon" becomes "moon" and resolves to ad_astra:moon.
        ResourceLocation byAlias = NAME_ALIAS.get(name.toLowerCase());
        if (byAlias != null) return byAlias;
        // The fallback parses any well-formed ID without checking the registry.
        // "minecraft:the_nether" is returned here, and it is left to isForbidden to reject it.
        if (name.contains(":")) {
            // A parse failure, such as uppercase letters in the ID, falls through to null.
            try { return new ResourceLocation(name); } catch (Exception ignored) {}
        }
        // Reached for an unknown name without a colon, such as "nether".
        return null;
    }
    /**
     * Null when s is not a registered surface; dimensions added by registerDim have no orbit.
     */
    @Nullable public static ResourceLocation getOrbitForSurface(ResourceLocation s) {
        return SURFACE_TO_ORBIT.get(s);
    }
    /**
     * Null when o is not a registered orbit.
     */
    @Nullable public static ResourceLocation getSurfaceForOrbit(ResourceLocation o) {
        return ORBIT_TO_SURFACE.get(o);
    }
    public static boolean isOrbit(ResourceLocation d) {
        return ORBIT_TO_SURFACE.containsKey(d);
    }
    /**
     * False for dimensions added by registerDim, such as the overworld, because they are never
     * paired.
     */
    public static boolean hasSurface(ResourceLocation d) {
        return SURFACE_TO_ORBIT.containsKey(d);
    }

    // ───────────────────────── Ad Astra API calls ───────────────────────────────

    /** Register a ship's air blocks as oxygenated in Ad Astra. */
    public static void registerShipAtmosphere(ServerLevel level, Set<BlockPos> airBlocks) {
        // Returns before any OxygenApi reference is executed when the flag is off.
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        try {
            OxygenApi.API.setOxygen(level, airBlocks, true);
        } catch (Throwable t) {
            EltaViaMod.LOGGER.debug("[EltaVia:AdAstra] setOxygen: {}", t.getMessage());
        }
    }

    /** Remove Ad Astra oxygen from a ship's blocks. */
    public static void unregisterShipAtmosphere(ServerLevel level, Set<BlockPos> airBlocks) {
        // Same guard as in registerShipAtmosphere.
        if (!EltaViaMod.AD_ASTRA_LOADED) return;
        try {
            OxygenApi.API.removeOxygen(level, airBlocks);
        } catch (Throwable t) {
            EltaViaMod.LOGGER.debug("[EltaVia:AdAstra] removeOxygen: {}", t.getMessage());
        }
    }

    /** True if Ad Astra considers this position oxygenated. */
    public static boolean hasOxygenAt(Level level, BlockPos pos) {
        // Reports no oxygen when Ad Astra is absent.
        if (!EltaViaMod.AD_ASTRA_LOADED) return false;
        try {
            return OxygenApi.API.hasOxygen(level, pos);
        } catch (Throwable t) {
            return false;
        }
    }
}
