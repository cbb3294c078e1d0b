/*
 * Builds the mod's Forge config spec once, in the static initializer, as three sections (general,
 * power and water) whose values are exposed as public constants. Each push is matched by a pop
 * before the next section starts, and SPEC is built only after every value is defined, so all
 * fields are assigned before SPEC exists.
 */
package com.garroren.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class GarroRenConfig {
    public static final ForgeConfigSpec SPEC;

    // General
    public static final ForgeConfigSpec.ConfigValue<String> GENERATE_ITEM;
    public static final ForgeConfigSpec.IntValue INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue MAX_STACK;
    public static final ForgeConfigSpec.BooleanValue DROP_INVENTORY_ON_BREAK;

    // Power
    /** EU consumed per tick of miner operation. */
    public static final ForgeConfigSpec.LongValue POWER_PER_TICK;
    /** Minimum GT voltage tier required (0=ULV, 7=ZPM, 8=UV ...). */
    public static final ForgeConfigSpec.IntValue POWER_TIER;
    /** Amperes drawn per tick. */
    public static final ForgeConfigSpec.LongValue POWER_AMPS;

    // Water
    /** Millibuckets of water consumed every 600 ticks (30 s). */
    public static final ForgeConfigSpec.IntValue WATER_PER_30S;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("DOGE Miner Configuration").push("general");
        // The default is a plain string; nothing here checks that it names an existing item.
        GENERATE_ITEM = builder.comment("Item registry name to generate (modid:item_name)")
                .define("generate_item", "gtmutils:doge_coin");
        // The lower bound of 1 means an interval of zero or less cannot be configured.
        INTERVAL_TICKS = builder.comment("Ticks between each item generation. 36000 = 30 minutes.")
                .defineInRange("interval_ticks", 36000, 1, Integer.MAX_VALUE);
        // The range stops at 64, whatever the item's own stack size.
        MAX_STACK = builder.comment("Maximum number of items the output slot can hold.")
                .defineInRange("max_stack", 64, 1, 64);
        DROP_INVENTORY_ON_BREAK = builder.comment("Drop inventory contents when the block is broken.")
                .define("drop_inventory_on_break", false);
        builder.pop();

        builder.push("power");
        // Default and bounds are longs, so values past the int range are accepted.
        POWER_PER_TICK = builder.comment("EU consumed per tick. Default: 1A × 524288 EU/t (ZPM) = 524288.")
                .defineInRange("power_per_tick", 524288L, 1L, Long.MAX_VALUE);
        // Accepts tiers 0 to 14, with 7 as the default.
        POWER_TIER = builder.comment("Minimum GT voltage tier required (ZPM = 7).")
                .defineInRange("power_tier", 7, 0, 14);
        POWER_AMPS = builder.comment("Amperes drawn each tick.")
                .defineInRange("power_amps", 1L, 1L, Long.MAX_VALUE);
        builder.pop();

        builder.push("water");
        // At least 1 millibucket is required, with 100 as the default.
        WATER_PER_30S = builder
                .comment("Millibuckets of water consumed every 30 seconds (600 ticks).")
                .defineInRange("water_per_30s", 100, 1, Integer.MAX_VALUE);
        builder.pop();

        // Built last so the spec contains every value defined above.
        SPEC = builder.build();
    }
}
