package dev.renrorio.core.light;

import dev.renrorio.api.ItemLightDefinition;
import dev.renrorio.core.config.DefinitionRegistry;

import java.util.HashMap;
import java.util.Map;

/**
 * Loader-neutral map of vanilla items + entity types to their canonical
 * emission levels.
 *
 * <ul>
 *   <li><b>Items</b> — a {@link ItemEntry} pairing each registry id with its
 *       luminance (0-15) and a water-sensitive flag ("loses light
 *       underwater").</li>
 *   <li><b>Entity types</b> — passive emission for entities whose base state
 *       is itself a light source.</li>
 * </ul>
 *
 * <p>{@link #installInto} hands the item table to a
 * {@link DefinitionRegistry} as its builtin layer. No Minecraft imports —
 * callers pass string ids and get numbers back.
 */
public final class BuiltinLuminance {

    /**
     * Static-only holder; never instantiated.
     */
    private BuiltinLuminance() {}

    /** {@code luminance} is 0-15; {@code waterSensitive} means "lose light underwater". */
    public record ItemEntry(int luminance, boolean waterSensitive) {}

    /**
     * Shared static tables, filled through registerItem and registerEntityType;
     * registerVanillaDefaults is what puts the vanilla entries in.
     */
    private static final Map<String, ItemEntry> ITEMS = new HashMap<>();
    private static final Map<String, Integer> ENTITY_TYPES = new HashMap<>();

    public static int forItem(String registryId, boolean submerged) {
        ItemEntry e = ITEMS.get(registryId);
        // Unknown ids give 0, the same as a dark item.
        if (e == null) return 0;
        // Submersion only matters for items flagged water-sensitive; the rest keep their level
        // underwater.
        if (e.waterSensitive && submerged) return 0;
        return e.luminance;
    }

    public static int forEntityType(String registryId) {
        Integer v = ENTITY_TYPES.get(registryId);
        // Guards the unboxing: an unknown id returns 0 instead of failing on null.
        return v == null ? 0 : v;
    }

    /** Returns the raw entry (luminance + water-sensitive flag). Null for
     *  items outside the builtin list. */
    public static ItemEntry entryFor(String registryId) {
        // Unlike forItem, this returns null for unknown ids, so callers can tell "absent" apart
        // from "luminance 0".
        return ITEMS.get(registryId);
    }

    /** Returns the default luminance for a builtin entity-type id, or null. */
    public static Integer entityEntry(String registryId) {
        return ENTITY_TYPES.get(registryId);
    }

    /** Whether a builtin item id has a default definition. */
    public static boolean isItemRegistered(String registryId) {
        return ITEMS.containsKey(registryId);
    }

    /** Whether a builtin entity-type id has a default luminance. */
    public static boolean isEntityTypeRegistered(String registryId) {
        return ENTITY_TYPES.containsKey(registryId);
    }

    /** Registers a builtin item default. */
    public static void registerItem(String id, int luminance, boolean waterSensitive) {
        // Map.put replaces any existing entry, so the last registration for an id wins, including
        // over vanilla defaults if called afterwards.
        ITEMS.put(id, new ItemEntry(luminance, waterSensitive));
    }

    /** Registers a builtin entity-type default. */
    public static void registerEntityType(String id, int luminance) {
        // Same last-write-wins rule as registerItem.
        ENTITY_TYPES.put(id, luminance);
    }

    /**
     * Populates the static tables with the vanilla defaults.
     */
    public static void registerVanillaDefaults() {
        // Items
        registerItem("minecraft:torch", 14, true);
        // Levels stay within 0-15 as ItemEntry expects; true marks items that forItem darkens when
        // submerged.
        registerItem("minecraft:soul_torch", 10, true);
        registerItem("minecraft:redstone_torch", 7, true);
        registerItem("minecraft:lantern", 15, true);
        registerItem("minecraft:soul_lantern", 10, true);
        registerItem("minecraft:glowstone", 15, false);
        registerItem("minecraft:sea_lantern", 15, false);
        registerItem("minecraft:shroomlight", 15, false);
        registerItem("minecraft:jack_o_lantern", 15, false);
        registerItem("minecraft:end_rod", 14, false);
        registerItem("minecraft:conduit", 15, false);
        registerItem("minecraft:respawn_anchor", 15, false);
        registerItem("minecraft:campfire", 15, true);
        registerItem("minecraft:soul_campfire", 10, true);
        registerItem("minecraft:magma_block", 3, false);
        registerItem("minecraft:beacon", 15, false);
        registerItem("minecraft:crying_obsidian", 10, false);
        registerItem("minecraft:enchanting_table", 7, false);
        registerItem("minecraft:lava_bucket", 15, true);
        registerItem("minecraft:fire_charge", 10, false);
        registerItem("minecraft:blaze_rod", 10, false);
        registerItem("minecraft:blaze_powder", 8, false);
        registerItem("minecraft:nether_star", 12, false);
        registerItem("minecraft:glow_berries", 14, true);
        registerItem("minecraft:glow_ink_sac", 8, false);
        registerItem("minecraft:glowstone_dust", 8, false);
        registerItem("minecraft:prismarine_crystals", 8, false);
        registerItem("minecraft:spectral_arrow", 8, false);

        // Entity types
        registerEntityType("minecraft:blaze", 10);
        registerEntityType("minecraft:glow_squid", 10);
        registerEntityType("minecraft:allay", 8);
        registerEntityType("minecraft:fireball", 14);
        registerEntityType("minecraft:small_fireball", 10);
        registerEntityType("minecraft:dragon_fireball", 14);
        registerEntityType("minecraft:wither_skull", 8);
        // Listed in both tables on purpose: the item and the entity type are looked up separately.
        registerEntityType("minecraft:spectral_arrow", 8);
        registerEntityType("minecraft:experience_orb", 6);
        registerEntityType("minecraft:end_crystal", 14);
    }

    /**
     * Hands the builtin item layer to {@code registry} as white-tinted
     * definitions.
     */
    public static void installInto(DefinitionRegistry registry) {
        // Copies the table as it is now; items registered after this call reach the registry only
        // if installInto runs again.
        Map<String, ItemLightDefinition> items = new HashMap<>(ITEMS.size());
        for (var e : ITEMS.entrySet()) {
            items.put(e.getKey(), ItemLightDefinition.white(
                    e.getKey(), e.getValue().luminance, e.getValue().waterSensitive));
        }
        registry.setBuiltinLayer(items);
    }
}
