package com.torlerel;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

public final class DSConstants {

    private DSConstants() {}

    public static final String MODID = "deepspace";

    // ----- Dimension -------------------------------------------------------
    public static final ResourceLocation DEEP_SPACE_RL =
            new ResourceLocation(MODID, "deep_space");
    /**
     * Dimension key built from DEEP_SPACE_RL; DeepSpaceMod.onServerTick looks the level up by this
     * key, so a different id here finds no level and the per-tick work never runs.
     */
    public static final ResourceKey<Level> DEEP_SPACE_KEY =
            ResourceKey.m_135785_(Registries.f_256858_, DEEP_SPACE_RL);

    // ----- Asteroid field layout -------------------------------------------
    public static final int ASTEROID_BAND_Y_MIN          = 0;
    /**
     * The band top (120) sits 40 blocks under CONSTRUCTION_ZONE_Y (160), leaving clear space
     * between the asteroids and the construction height.
     */
    public static final int ASTEROID_BAND_Y_MAX          = 120;
    public static final int CONSTRUCTION_ZONE_Y          = 160;
    /**
     * Minimum spacing is kept below the average (48 vs 128).
     */
    public static final int MIN_ASTEROID_SPACING         = 48;
    public static final int AVG_ASTEROID_SPACING         = 128;
    /**
     * 15 chunks is 240 blocks.
     */
    public static final int BUBBLE_RADIUS_CHUNKS         = 15;
    /**
     * 120 chunks is 1920 blocks.
     */
    public static final int MIN_CRASH_SITE_SEPARATION_CHUNKS = 120;
    public static final int SPAWN_GUARANTEE_SEARCH_RADIUS = 1200;

    // ----- Zone depth boundaries -------------------------------------------
    public static final int ZONE1_MIN = 300;
    /**
     * Adjacent zones share their boundary values (1500, 5000, 15000), so the ranges leave no gap;
     * zone 4 has only a lower bound.
     */
    public static final int ZONE1_MAX = 1500;
    public static final int ZONE2_MIN = 1500;
    public static final int ZONE2_MAX = 5000;
    public static final int ZONE3_MIN = 5000;
    public static final int ZONE3_MAX = 15000;
    public static final int ZONE4_MIN = 15000;

    // ----- Environmental constants -----------------------------------------
    public static final float  DEEP_SPACE_GRAVITY         = 1.622F;
    public static final short  DEEP_SPACE_TEMPERATURE     = -200;
    public static final int    DEEP_SPACE_SOLAR_POWER     = 0;
    public static final int    VACUUM_FREEZE_TICKS        = 5;
    /**
     * At 20 ticks per second, 1,728,000 ticks is 86,400 seconds.
     */
    public static final long   BREEDER_BURN_TICKS         = 1_728_000L;
    public static final int    BREEDER_STARTER_INGOTS     = 14;

    // ----- NBT keys --------------------------------------------------------
    public static final String NBT_BUBBLES_FILE    = "deepspace_bubbles";
    public static final String NBT_CRASH_SITES     = "deepspace_crash_sites";
    public static final String NBT_RESERVED_REGIONS = "deepspace_reserved";
    public static final ResourceLocation CRASHED_SHIP_STRUCTURE =
            new ResourceLocation(MODID, "crashed_ship");

    // =========================================================================
    // PlanetRegistry constants
    // =========================================================================

    public static final int    PLANET_SECTOR_SIZE_CHUNKS  = 16;
    /**
     * Percent value, 0-100.
     */
    public static final int    PLANET_SPAWN_CHANCE_PCT    = 25;
    public static final int    PLANET_RADIUS_MIN          = 16;
    /**
     * Radius range in blocks, min 16 to max 80; min must not exceed max.
     */
    public static final int    PLANET_RADIUS_MAX          = 80;
    /**
     * Thickness range in blocks, min 8 to max 16.
     */
    public static final int    PLANET_SHELL_THICKNESS_MIN = 8;
    public static final int    PLANET_SHELL_THICKNESS_MAX = 16;
    public static final double PLANET_VOID_RADIUS_MULTIPLIER = 1.5;
    public static final int    PLANET_VOID_PADDING_BLOCKS = 32;
    /**
     * A radius of 2 sectors covers a 5x5 block of sectors around the centre.
     */
    public static final int    PLANET_SECTOR_SEARCH_RADIUS = 2;
    public static final int    PLANET_ORE_SCATTER_COUNT   = 2000;

    // =========================================================================
    // DeepSpaceStructureRegistry constants
    // =========================================================================

    public static final int    STRUCTURE_SECTOR_SIZE_CHUNKS        = 96;
    /**
     * Percent value, 0-100.
     */
    public static final int    STRUCTURE_SPAWN_CHANCE_PCT          = 18;
    /**
     * A radius of 3 sectors covers a 7x7 block of sectors.
     */
    public static final int    STRUCTURE_SECTOR_SEARCH_RADIUS      = 3;
    public static final int    STRUCTURE_CELESTIAL_BIAS_RADIUS_BLOCKS = 256;
    public static final int    STRUCTURE_VOID_PADDING_BLOCKS       = 32;
    public static final double STRUCTURE_VOID_RADIUS_MULTIPLIER    = 1.5;

    // =========================================================================
    // AsteroidRegistry constants
    // =========================================================================

    public static final int ASTEROID_SECTOR_SIZE_CHUNKS = 3;

    /** % of eligible sectors that contain an asteroid vs empty space. 0-100. */
    public static final int ASTEROID_SECTOR_SPAWN_PCT = 88;

    /**
     * % of asteroids that are "eroded" — the top is worn flat and dips inward.
     */
    public static final int ASTEROID_EROSION_PCT = 6;

    /**
     * % of eroded asteroids that have a flat-top outcrop sticking above.
     * 28 = 28% of eroded asteroids get an outcrop (cliff/plateau).
     */
    public static final int FLAT_TOP_OUTCROP_PCT = 28;

    /**
     * A radius of 2 sectors covers a 5x5 block of 48-block sectors.
     */
    public static final int ASTEROID_SECTOR_SEARCH_RADIUS       = 2;
    /**
     * Radius range in blocks, min 6 to max 16.
     */
    public static final int ASTEROID_RADIUS_MIN                 = 6;
    public static final int ASTEROID_RADIUS_MAX                 = 16;
    public static final double ASTEROID_ORE_VOLUME_MULT         = 1.6;
    /**
     * Percent value, 0-100.
     */
    public static final int ASTEROID_CONNECT_CHANCE_PCT         = 30;
    public static final int ASTEROID_CONNECT_MAX_GAP            = 24;
    public static final double WALKWAY_WARP_MARGIN              = 0.22;

    /**
     * Chance (0-100) that an asteroid gets a surface crater pocket in its top.
     */
    public static final int ASTEROID_TOP_CRATER_CHANCE_PCT = 35;

    /** Maximum number of pockets within a crater. */
    public static final int ASTEROID_TOP_CRATER_MAX = 2;

    /**
     * % of ore candidates in connector walkways that are upgraded.
     */
    public static final int WALKWAY_ORE_PCT = 6;

    // =========================================================================
    // Planet hollowing & ore constants
    // =========================================================================

    /**
     * Gas core = planet radius minus a random inset in this range (blocks).
     */
    public static final int    PLANET_CORE_INSET_MIN          = 6;
    /**
     * Inset range in blocks, min 6 to max 28; min must not exceed max.
     */
    public static final int    PLANET_CORE_INSET_MAX          = 28;

    /**
     * Number of rock blocks kept on the outside before carving begins.
     * Smaller gives a thinner skin so surface deposits are reachable.
     */
    public static final int    PLANET_SURFACE_SKIN_BLOCKS     = 2;

    /**
     * Fraction of the solid mantle shell that becomes ore.
     */
    public static final double PLANET_CORE_ORE_FILL           = 0.50;

    /** More veins → more ore on planet hulls. */
    public static final int    PLANET_SHELL_VEIN_COUNT        = 2600;

    /** Larger veins → fuller ore bodies once exposed. */
    public static final int    PLANET_SHELL_VEIN_SIZE         = 5;

}
