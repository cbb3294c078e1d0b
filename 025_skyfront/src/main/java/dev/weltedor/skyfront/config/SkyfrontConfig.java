/*
 * Builds a Forge common config spec in one static block and holds each entry as a final static
 * handle that the rest of the code reads with get(). The entries are grouped into sections
 * (targeting, explosions, shahed, radar, siren, drones, the Mavic models and the first-person
 * fliers), so every stored key is a dotted path such as shahed.health. Targeting zones are parsed
 * from "x1,z1,x2,z2" strings into packed int arrays, and isBlocked tests a point against them.
 * Setters write through store, which also saves the file. reloadFromFile reads the file back,
 * applies each value its spec accepts, counts real changes and lists rejected paths.
 */
package dev.weltedor.skyfront.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.CommentedFileConfig;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Common config, stored as TOML in config/skyfront-common.toml. Every write goes through
 * {@link #store} so the file follows the in-game state.
 */
public class SkyfrontConfig {

    /**
     * reloadFromFile resolves this name inside the Forge config directory to find the file to read
     * back.
     */
    public static final String FILE_NAME = "skyfront-common.toml";

    /**
     * Used only while the static block runs; every push below must be matched by a pop, or the
     * sections that follow would nest inside the open one.
     */
    private static final ForgeConfigSpec.Builder BUILDER = new ForgeConfigSpec.Builder();

    /**
     * Assigned last in the static block, after every value has been defined; store saves through
     * it and reloadInto takes both the value tree and the per-key validators from it.
     */
    public static final ForgeConfigSpec SPEC;

    // Zone lists hold "x1,z1,x2,z2" entries, two opposite corners of each box.
    public static final ForgeConfigSpec.BooleanValue BLACKLIST_ENABLED;
    /**
     * Each entry is checked by isZone, and the empty default passes; packZones turns the list into
     * corner quadruples at query time.
     */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> FORBIDDEN_ZONES;
    public static final ForgeConfigSpec.BooleanValue WHITELIST_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> ALLOWED_ZONES;
    public static final ForgeConfigSpec.BooleanValue EXPLOSION_PARTICLES_ENABLED;
    /**
     * Percent of the default particle count, kept within 0..500 both by the spec and by the clamp
     * in setParticleMultiplier.
     */
    public static final ForgeConfigSpec.IntValue EXPLOSION_PARTICLE_MULTIPLIER;
    public static final ForgeConfigSpec.BooleanValue EXPLOSION_BREAKS_BLOCKS;
    public static final ForgeConfigSpec.BooleanValue CUSTOM_EXPLOSION_SOUNDS;
    public static final ForgeConfigSpec.DoubleValue SHAHED_HEALTH;
    public static final ForgeConfigSpec.IntValue MAX_FLIGHT_RANGE;
    public static final ForgeConfigSpec.IntValue MAX_ROUTE_WAYPOINTS;
    public static final ForgeConfigSpec.IntValue MIN_WAYPOINT_DISTANCE;
    public static final ForgeConfigSpec.IntValue MIN_LAUNCH_DISTANCE;
    public static final ForgeConfigSpec.IntValue MAX_ALTITUDE;
    public static final ForgeConfigSpec.IntValue RADAR_DETECT_RANGE;
    public static final ForgeConfigSpec.IntValue SIREN_RANGE;
    public static final ForgeConfigSpec.IntValue DRONE_CHUNK_RADIUS;
    public static final ForgeConfigSpec.IntValue DRONE_AIRBURST_CHANCE;
    public static final ForgeConfigSpec.DoubleValue DRONE_RAM_DAMAGE;
    public static final ForgeConfigSpec.IntValue MAVIC_FLIGHT_SECONDS;
    public static final ForgeConfigSpec.IntValue MAVIC_CONTROL_RANGE;
    public static final ForgeConfigSpec.DoubleValue MAVIC_CRASH_SPEED;
    public static final ForgeConfigSpec.DoubleValue MAVIC_MAX_DESCENT_SPEED;
    public static final ForgeConfigSpec.DoubleValue MAVIC_MAX_ZOOM;
    public static final ForgeConfigSpec.DoubleValue MAVIC_HITPOINTS;
    // Shared look gain of the Mavics, same control on both models.
    public static final ForgeConfigSpec.DoubleValue MAVIC_LOOK_SENSITIVITY;

    // The 3T has its own battery, range and top speed; the rest comes from the 3 Pro section.
    public static final ForgeConfigSpec.IntValue MAVIC_3T_FLIGHT_SECONDS;
    /**
     * Read from the mavic3T section; the other Mavic 3T figures come from the mavic3Pro values
     * above.
     */
    public static final ForgeConfigSpec.IntValue MAVIC_3T_CONTROL_RANGE;
    public static final ForgeConfigSpec.DoubleValue MAVIC_3T_TOP_SPEED;

    // The P1-SUN, the FPV drone and the Molniya share this flight model.
    public static final ForgeConfigSpec.IntValue INTERCEPTOR_FLIGHT_SECONDS;
    public static final ForgeConfigSpec.IntValue INTERCEPTOR_CONTROL_RANGE;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_CRASH_SPEED;
    // Shared look gain of every first-person flier.
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_LOOK_SENSITIVITY;
    public static final ForgeConfigSpec.BooleanValue INTERCEPTOR_RATE_MODE;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_ROLL_PITCH_RATE;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_YAW_RATE;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_EXPO;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_MOUSE_GAIN;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_THRUST_TO_WEIGHT;
    // Battery figures for the OSD.
    public static final ForgeConfigSpec.IntValue INTERCEPTOR_BATTERY_CELLS;
    public static final ForgeConfigSpec.IntValue INTERCEPTOR_BATTERY_MAH;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_PEAK_CURRENT;
    public static final ForgeConfigSpec.ConfigValue<String> INTERCEPTOR_CRAFT_NAME;
    public static final ForgeConfigSpec.IntValue INTERCEPTOR_OSD_MAX_PITCH;
    public static final ForgeConfigSpec.IntValue INTERCEPTOR_OSD_MAX_ROLL;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_TOP_SPEED;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_HITPOINTS;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_BLAST;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_VEHICLE_DAMAGE;
    public static final ForgeConfigSpec.DoubleValue INTERCEPTOR_VEHICLE_RADIUS;
    public static final ForgeConfigSpec.DoubleValue MOLNIYA_HITPOINTS;

    static {
        // push makes the keys defined until the matching pop land under this section, so
        // blacklistEnabled is stored as targeting.blacklistEnabled.
        BUILDER.push("targeting");
        BLACKLIST_ENABLED = BUILDER.comment("Forbid Shahed targets inside the forbidden zones.")
                .define("blacklistEnabled", false);
        FORBIDDEN_ZONES = BUILDER.comment(
                        "Forbidden zones, each \"x1,z1,x2,z2\" (two opposite corners).")
                .defineListAllowEmpty("forbiddenZones", List.of(), SkyfrontConfig::isZone);
        WHITELIST_ENABLED = BUILDER.comment(
                        "Allow Shahed targets only inside the allowed zones.")
                .define("whitelistEnabled", false);
        ALLOWED_ZONES = BUILDER.comment(
                        "Allowed zones, each \"x1,z1,x2,z2\" (two opposite corners).")
                .defineListAllowEmpty("allowedZones", List.of(), SkyfrontConfig::isZone);
        BUILDER.pop();

        BUILDER.push("explosions");
        EXPLOSION_PARTICLES_ENABLED = BUILDER.comment(
                        "Shahed explosion particles. Decided by the server for every player.")
                .define("particles", true);
        EXPLOSION_PARTICLE_MULTIPLIER = BUILDER
                .comment("Amount of explosion particles, percent (100 = default).")
                .defineInRange("particleMultiplier", 100, 0, 500);
        EXPLOSION_BREAKS_BLOCKS = BUILDER.comment(
                        "Whether Shahed, drone warheads and drone ordnance break blocks.")
                .define("breakBlocks", true);
        CUSTOM_EXPLOSION_SOUNDS = BUILDER.comment(
                        "Shahed explosion sounds, delayed by distance. "
                                + "Decided by the server for every player.")
                .define("customSounds", true);
        BUILDER.pop();

        BUILDER.push("shahed");
        SHAHED_HEALTH = BUILDER.comment("Shahed hit points. At zero it is shot down.")
                .defineInRange("health", 40.0, 1.0, 10000.0);
        MAX_FLIGHT_RANGE = BUILDER.comment(
                        "Farthest a Shahed may fly from its launch point, blocks. "
                                + "Also the reach of the terminal map.")
                .defineInRange("maxFlightRange", 2000, 100, 30000);
        // The constant is named through the class because it is declared further down; as a
        // compile-time constant its value, 15, is used here, so the default and the upper bound
        // are both 15.
        MAX_ROUTE_WAYPOINTS = BUILDER.comment(
                        "Most waypoints in one route (at most " + SkyfrontConfig.WAYPOINT_HARD_CAP + ").")
                .defineInRange("maxRouteWaypoints", SkyfrontConfig.WAYPOINT_HARD_CAP, 1,
                        SkyfrontConfig.WAYPOINT_HARD_CAP);
        MIN_WAYPOINT_DISTANCE = BUILDER.comment(
                        "Least distance between consecutive waypoints, blocks.")
                .defineInRange("minWaypointDistance", 50, 50, 1000);
        MIN_LAUNCH_DISTANCE = BUILDER.comment(
                        "Least distance of any waypoint from the launch point, blocks.")
                .defineInRange("minLaunchDistance", 100, 0, 2000);
        MAX_ALTITUDE = BUILDER.comment(
                        "Highest cruise altitude (Y) a Shahed may be ordered to (at least 70).")
                .defineInRange("maxAltitude", 320, 70, 1000);
        BUILDER.pop();

        BUILDER.push("radar");
        RADAR_DETECT_RANGE = BUILDER.comment(
                        "Radius in which the radar shows drones, blocks.")
                .defineInRange("detectRange", 1000, 50, 30000);
        BUILDER.pop();

        BUILDER.push("siren");
        SIREN_RANGE = BUILDER.comment("Distance the air-raid siren can be heard, blocks.")
                .defineInRange("range", 100, 8, 2000);
        BUILDER.pop();

        BUILDER.push("drones");
        DRONE_CHUNK_RADIUS = BUILDER.comment(
                        "Chunks loaded and streamed around a drone flown beyond its pilot's own view, radius.",
                        "Applies per flying drone: this is the main chunk cost on a busy server.")
                .defineInRange("longRangeChunkRadius", 4, 2, 12);
        DRONE_AIRBURST_CHANCE = BUILDER.comment(
                        "Chance, percent, that ordnance under a drone goes off in the air when the drone is shot down.")
                .defineInRange("airburstChance", 35, 0, 100);
        DRONE_RAM_DAMAGE = BUILDER.comment(
                        "Damage a drone deals to what it rams, before any ordnance it carries goes off.")
                .defineInRange("ramDamage", 60.0, 0.0, 100000.0);
        BUILDER.pop();

        // Calling comment before push attaches the text to the section header instead of to a
        // single key.
        BUILDER.comment("Mavic 3 Pro. The Mavic 3T uses these too, except where its own section says otherwise.")
                .push("mavic3Pro");
        MAVIC_FLIGHT_SECONDS = BUILDER.comment("Battery life, seconds in the air.")
                .defineInRange("flightSeconds", 300, 10, 36000);
        MAVIC_CONTROL_RANGE = BUILDER.comment("Control range, blocks.")
                .defineInRange("controlRange", 500, 16, 4000);
        MAVIC_CRASH_SPEED = BUILDER.comment("Impact speed that destroys it, km/h.")
                .defineInRange("crashSpeed", 45.0, 1.0, 1000.0);
        // The spec checks each value only against its own range, so nothing here ties this value
        // to crashSpeed.
        MAVIC_MAX_DESCENT_SPEED = BUILDER.comment(
                        "Fastest powered descent, km/h. Keep it below crashSpeed.")
                .defineInRange("maxDescentSpeed", 43.0, 1.0, 1000.0);
        MAVIC_MAX_ZOOM = BUILDER.comment("Largest camera zoom.")
                .defineInRange("maxZoom", 8.0, 1.0, 64.0);
        MAVIC_HITPOINTS = BUILDER.comment("Hit points.")
                .defineInRange("hitpoints", 6.0, 1.0, 10000.0);
        MAVIC_LOOK_SENSITIVITY = BUILDER.comment(
                        "Gimbal speed against the player's mouse sensitivity.")
                .defineInRange("lookSensitivity", 0.3, 0.05, 2.0);
        BUILDER.pop();

        BUILDER.push("mavic3T");
        // The key names repeat those of mavic3Pro; the different section prefix keeps the paths
        // distinct, e.g. mavic3T.flightSeconds against mavic3Pro.flightSeconds.
        MAVIC_3T_FLIGHT_SECONDS = BUILDER.comment("Battery life, seconds in the air.")
                .defineInRange("flightSeconds", 480, 10, 36000);
        MAVIC_3T_CONTROL_RANGE = BUILDER.comment("Control range, blocks.")
                .defineInRange("controlRange", 1000, 16, 4000);
        MAVIC_3T_TOP_SPEED = BUILDER.comment("Top speed, km/h.")
                .defineInRange("topSpeed", 95.0, 1.0, 1000.0);
        BUILDER.pop();

        BUILDER.comment("Flight shared by the P1-SUN, the FPV drone and the Molniya.")
                .push("fpvFlight");
        INTERCEPTOR_FLIGHT_SECONDS = BUILDER.comment("Battery life, seconds in the air.")
                .defineInRange("flightSeconds", 180, 10, 36000);
        INTERCEPTOR_CONTROL_RANGE = BUILDER.comment("Control range, blocks.")
                .defineInRange("controlRange", 1000, 16, 4000);
        INTERCEPTOR_CRASH_SPEED = BUILDER.comment(
                        "Impact speed against terrain that destroys it, km/h.")
                .defineInRange("crashSpeed", 70.0, 1.0, 1000.0);
        INTERCEPTOR_LOOK_SENSITIVITY = BUILDER.comment(
                        "How fast the airframe follows the mouse, against the player's mouse sensitivity.")
                .defineInRange("lookSensitivity", 0.9, 0.05, 2.0);
        // The two comment strings are kept as separate lines in the file's comment for this key.
        INTERCEPTOR_RATE_MODE = BUILDER.comment(
                        "Rate mode (acro): the sticks set a rate of turn and nothing levels the drone, as on a real FPV quad.",
                        "Off: simplified flight where the drone levels itself and holds height.")
                .define("rateMode", true);
        INTERCEPTOR_ROLL_PITCH_RATE = BUILDER.comment(
                        "Rate mode: roll and pitch rate at full stick, degrees per second.")
                .defineInRange("rollPitchRate", 420.0, 60.0, 1400.0);
        INTERCEPTOR_YAW_RATE = BUILDER.comment(
                        "Rate mode: yaw rate at full stick, degrees per second.")
                .defineInRange("yawRate", 300.0, 60.0, 1400.0);
        INTERCEPTOR_EXPO = BUILDER.comment(
                        "Rate mode: expo, softens the middle of the stick travel.")
                .defineInRange("expo", 0.2, 0.0, 0.9);
        INTERCEPTOR_MOUSE_GAIN = BUILDER.comment(
                        "Rate mode: how far the virtual stick moves for a given mouse movement.")
                .defineInRange("mouseGain", 1.0, 0.1, 4.0);
        INTERCEPTOR_THRUST_TO_WEIGHT = BUILDER.comment(
                        "Rate mode: thrust-to-weight ratio at full throttle.")
                .defineInRange("thrustToWeight", 2.1, 1.1, 8.0);
        INTERCEPTOR_BATTERY_CELLS = BUILDER.comment("Battery cells shown on the OSD.")
                .defineInRange("batteryCells", 8, 1, 24);
        INTERCEPTOR_BATTERY_MAH = BUILDER.comment("Battery capacity, mAh.")
                .defineInRange("batteryMah", 3000, 100, 50000);
        INTERCEPTOR_PEAK_CURRENT = BUILDER.comment("Current draw at full load, amps.")
                .defineInRange("peakCurrent", 60.0, 1.0, 500.0);
        INTERCEPTOR_CRAFT_NAME = BUILDER.comment("Craft name shown at the top of the OSD.")
                .define("craftName", "P1SUN");
        INTERCEPTOR_OSD_MAX_PITCH = BUILDER.comment(
                        "Pitch at which the OSD horizon reaches the edge of its travel, degrees.")
                .defineInRange("osdMaxPitch", 20, 5, 90);
        INTERCEPTOR_OSD_MAX_ROLL = BUILDER.comment(
                        "Roll at which the OSD horizon reaches full tilt, degrees.")
                .defineInRange("osdMaxRoll", 40, 5, 90);
        BUILDER.pop();

        BUILDER.push("p1sun");
        // These INTERCEPTOR_ values sit in the p1sun section, not in fpvFlight, so their stored
        // paths begin with p1sun.
        INTERCEPTOR_TOP_SPEED = BUILDER.comment("Top speed, km/h.")
                .defineInRange("topSpeed", 210.0, 1.0, 1000.0);
        INTERCEPTOR_HITPOINTS = BUILDER.comment("Hit points. Also used by the FPV drone.")
                .defineInRange("hitpoints", 4.0, 1.0, 10000.0);
        INTERCEPTOR_BLAST = BUILDER.comment(
                        "Warhead explosion power (TNT is 4). Also used by the Molniya.")
                .defineInRange("warheadBlast", 9.0, 0.0, 100.0);
        INTERCEPTOR_VEHICLE_DAMAGE = BUILDER.comment(
                        "Warhead damage to Superb Warfare vehicles. Also used by the Molniya.")
                .defineInRange("warheadVehicleDamage", 300.0, 0.0, 100000.0);
        INTERCEPTOR_VEHICLE_RADIUS = BUILDER.comment(
                        "Radius of that vehicle damage, blocks.")
                .defineInRange("warheadVehicleRadius", 10.0, 0.0, 100.0);
        BUILDER.pop();

        BUILDER.push("molniya");
        MOLNIYA_HITPOINTS = BUILDER.comment("Hit points.")
                .defineInRange("hitpoints", 30.0, 1.0, 10000.0);
        BUILDER.pop();

        // Runs after the last pop; SPEC holds only the values defined before this call.
        SPEC = BUILDER.build();
    }

    /** World-space geometry only: limits a zone by its corners' X and Z, Y is ignored. */
    public static class ForbiddenZone {
        /**
         * The constructor orders the corners, so x1 <= x2 and z1 <= z2 always hold.
         */
        public final int x1, z1, x2, z2;

        /**
         * Takes the corners in any order: (10, -5, -20, 30) is stored as x1=-20, z1=-5, x2=10,
         * z2=30.
         */
        public ForbiddenZone(int x1, int z1, int x2, int z2) {
            this.x1 = Math.min(x1, x2);
            this.z1 = Math.min(z1, z2);
            this.x2 = Math.max(x1, x2);
            this.z2 = Math.max(z1, z2);
        }

        /**
         * Both edges are inclusive: a zone from 0,0 to 10,10 contains (10, 10) but not (11, 0).
         */
        public boolean contains(int x, int z) {
            return x >= x1 && x <= x2 && z >= z1 && z <= z2;
        }

        /** @return the zone, or null when the text is not {@code "x1,z1,x2,z2"} */
        public static ForbiddenZone parse(String text) {
            try {
                // String.split drops trailing empty pieces, so "1,2,3,4," still gives four parts,
                // while "1,2,3" gives three and returns null.
                String[] parts = text.split(",");
                if (parts.length != 4) {
                    return null;
                }
                // Each part is trimmed first, so " 1, 2 ,3,4" parses; a part such as "a" throws
                // NumberFormatException, and the catch turns that into null.
                return new ForbiddenZone(
                        Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                        Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
    }

    /**
     * Validator for the zone lists: an element passes only when it is a String that parse accepts,
     * so any non-string entry fails.
     */
    private static boolean isZone(Object value) {
        return value instanceof String text && ForbiddenZone.parse(text) != null;
    }

    /** Converts a speed in blocks per tick to km/h. */
    public static final double KMH_PER_BLOCK_TICK = 72.0;

    /** Upper bound on waypoints in one route, whatever the config says. */
    public static final int WAYPOINT_HARD_CAP = 15;

    /** Floor for the configured spacing between waypoints. */
    public static final int WAYPOINT_MIN_SPACING_FLOOR = 50;

    /** Floor for the configured maximum altitude. */
    public static final int MIN_ALTITUDE = 70;

    /**
     * Reads the live values and repacks both lists on every call, so changes made through the
     * setters or a reload take effect on the next check.
     */
    public static boolean isInForbiddenZone(int x, int z) {
        return isBlocked(x, z, WHITELIST_ENABLED.get(), packZones(ALLOWED_ZONES.get()),
                BLACKLIST_ENABLED.get(), packZones(FORBIDDEN_ZONES.get()));
    }

    public static int getMaxWaypoints() {
        // The spec already limits the value to 1..15; the min keeps the result at 15 or below even
        // if the stored value were larger.
        return Math.min(MAX_ROUTE_WAYPOINTS.get(), WAYPOINT_HARD_CAP);
    }

    public static int getMinWaypointDistance() {
        // Returns at least 50; a stored value of 80 gives 80.
        return Math.max(MIN_WAYPOINT_DISTANCE.get(), WAYPOINT_MIN_SPACING_FLOOR);
    }

    public static int getMaxAltitude() {
        // Returns at least 70, matching the spec's lower bound for maxAltitude.
        return Math.max(MAX_ALTITUDE.get(), MIN_ALTITUDE);
    }

    /**
     * Whether a point is barred as a Shahed target, given the zone lists already packed
     * (four integers per zone).
     */
    public static boolean isBlocked(int x, int z,
            boolean whitelistEnabled, int[] allowedZones,
            boolean blacklistEnabled, int[] forbiddenZones) {
        // With the whitelist on, a point outside every allowed zone is blocked before the
        // blacklist is looked at; an empty allowed list therefore blocks every point.
        if (whitelistEnabled && !isInsideAny(x, z, allowedZones)) {
            return true;
        }
        // Reached only when the whitelist is off or the point lies in an allowed zone. Example:
        // allowed 0,0,100,100 and forbidden 50,50,60,60, both enabled: (55, 55) is blocked here,
        // (20, 20) is not, and (200, 0) was already blocked by the whitelist check.
        return blacklistEnabled && isInsideAny(x, z, forbiddenZones);
    }

    private static boolean isInsideAny(int x, int z, int[] zones) {
        // Steps four ints at a time; i + 3 < length stops before a trailing group of fewer than
        // four values, and an empty array returns false.
        for (int i = 0; i + 3 < zones.length; i += 4) {
            // The corners are ordered again here because isBlocked is public and may be given
            // arrays that did not come from packZones.
            int minX = Math.min(zones[i], zones[i + 2]);
            int maxX = Math.max(zones[i], zones[i + 2]);
            int minZ = Math.min(zones[i + 1], zones[i + 3]);
            int maxZ = Math.max(zones[i + 1], zones[i + 3]);
            if (x >= minX && x <= maxX && z >= minZ && z <= maxZ) {
                return true;
            }
        }
        return false;
    }

    /** Parses a zone list into the packed {@code x1,z1,x2,z2} form, skipping malformed lines. */
    public static int[] packZones(List<? extends String> zones) {
        // A growable list is used because the number of valid zones is known only after parsing;
        // malformed lines add nothing.
        List<Integer> out = new ArrayList<>();
        for (String text : zones) {
            ForbiddenZone zone = ForbiddenZone.parse(text);
            if (zone != null) {
                // The corners come out of ForbiddenZone already ordered, so ["0,0,10,10", "bad",
                // "5,5,-5,-5"] packs to [0,0,10,10,-5,-5,5,5].
                out.add(zone.x1);
                out.add(zone.z1);
                out.add(zone.x2);
                out.add(zone.z2);
            }
        }
        int[] packed = new int[out.size()];
        for (int i = 0; i < out.size(); i++) {
            packed[i] = out.get(i);
        }
        return packed;
    }

    // --- In-game write-back: changes apply immediately and are saved to the config file. ---

    private static <T> void store(ForgeConfigSpec.ConfigValue<T> value, T newValue) {
        // The in-memory value changes first, so readers see it at once; SPEC.save then writes the
        // whole spec to the file, once per setter call.
        value.set(newValue);
        SPEC.save();
    }

    public static boolean areExplosionParticlesEnabled() {
        return EXPLOSION_PARTICLES_ENABLED.get();
    }

    public static void setExplosionParticlesEnabled(boolean on) {
        store(EXPLOSION_PARTICLES_ENABLED, on);
    }

    public static int getParticleMultiplier() {
        return EXPLOSION_PARTICLE_MULTIPLIER.get();
    }

    public static void setParticleMultiplier(int percent) {
        // Clamps to the spec's 0..500 range before storing: 750 is stored as 500 and -3 as 0.
        store(EXPLOSION_PARTICLE_MULTIPLIER, Math.max(0, Math.min(500, percent)));
    }

    public static boolean doExplosionsBreakBlocks() {
        return EXPLOSION_BREAKS_BLOCKS.get();
    }

    public static void setExplosionsBreakBlocks(boolean on) {
        store(EXPLOSION_BREAKS_BLOCKS, on);
    }

    public static boolean areCustomExplosionSoundsEnabled() {
        return CUSTOM_EXPLOSION_SOUNDS.get();
    }

    public static void setCustomExplosionSoundsEnabled(boolean on) {
        store(CUSTOM_EXPLOSION_SOUNDS, on);
    }

    public static boolean isBlacklistEnabled() {
        return BLACKLIST_ENABLED.get();
    }

    public static void setBlacklistEnabled(boolean on) {
        store(BLACKLIST_ENABLED, on);
    }

    public static boolean isWhitelistEnabled() {
        return WHITELIST_ENABLED.get();
    }

    public static void setWhitelistEnabled(boolean on) {
        store(WHITELIST_ENABLED, on);
    }

    /** Result of reading the config file back in. */
    public record ReloadResult(int changed, List<String> rejected, boolean fileFound) {}

    /**
     * Reads the config file and applies every value that passes its spec. Entries that fail
     * are reported as rejected and keep their current value.
     */
    public static ReloadResult reloadFromFile() {
        // A missing file is not an error: the result reports nothing changed, no rejections and
        // fileFound false.
        Path path = FMLPaths.CONFIGDIR.get().resolve(FILE_NAME);
        if (!Files.exists(path)) {
            return new ReloadResult(0, List.of(), false);
        }
        // One-element array, so the recursive reloadInto calls can all add to the same count.
        int[] changed = {0};
        List<String> rejected = new ArrayList<>();
        // try-with-resources closes the file handle once the values have been copied, including
        // when loading or applying throws.
        try (CommentedFileConfig file = CommentedFileConfig.builder(path).sync().build()) {
            file.load();
            // Starts at the root of the spec's value tree; sections are walked recursively inside
            // reloadInto.
            reloadInto(SPEC.getValues(), file, changed, rejected);
        }
        return new ReloadResult(changed[0], rejected, true);
    }

    private static void reloadInto(UnmodifiableConfig values, CommentedFileConfig file,
            int[] changed, List<String> rejected) {
        // Each element is either a nested section, which is recursed into with the same counters,
        // or a leaf value.
        for (Object element : values.valueMap().values()) {
            if (element instanceof UnmodifiableConfig section) {
                reloadInto(section, file, changed, rejected);
                continue;
            }
            if (!(element instanceof ForgeConfigSpec.ConfigValue<?> value)) {
                continue;
            }
            // A key absent from the file reads as null; that value keeps its current setting and
            // is neither counted nor rejected.
            Object raw = file.get(value.getPath());
            if (raw == null) {
                continue;
            }
            Object current = value.get();
            final Object candidate;
            // The number is converted to the type the value currently holds, so a whole number
            // written for a double key, such as crashSpeed = 45, becomes 45.0 before the range
            // check and the equality test.
            if (raw instanceof Number number) {
                if (current instanceof Integer) {
                    candidate = number.intValue();
                } else if (current instanceof Long) {
                    candidate = number.longValue();
                } else if (current instanceof Double) {
                    candidate = number.doubleValue();
                } else {
                    candidate = raw;
                }
            } else {
                candidate = raw;
            }
            // The spec entry is looked up by the same path as the value; its test applies the
            // range or validator given when the key was defined.
            Object spec = SPEC.getSpec().get(value.getPath());
            // A failing entry is reported by its dotted path, e.g. shahed.health for 0.5, and its
            // current value stays as it was.
            if (spec instanceof ForgeConfigSpec.ValueSpec vs && !vs.test(candidate)) {
                rejected.add(String.join(".", value.getPath()));
                continue;
            }
            // Only a value that really differs is set and counted, so reloading an unchanged file
            // returns a count of zero.
            if (!candidate.equals(current)) {
                ((ForgeConfigSpec.ConfigValue) value).set(candidate);
                changed[0]++;
            }
        }
    }
}
