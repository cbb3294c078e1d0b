/*
 * Builds a Forge config spec in one static initializer, with settings grouped into general, power
 * and water sections. Each section is pushed, filled and popped before the next one starts, and
 * SPEC is built only after the last pop.
 */
package com.garroren.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class GarroRenConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<String> GENERATE_ITEM;
    public static final ForgeConfigSpec.IntValue            INTERVAL_TICKS;
    public static final ForgeConfigSpec.IntValue            MAX_STACK;

    public static final ForgeConfigSpec.LongValue POWER_PER_TICK;
    public static final ForgeConfigSpec.IntValue  POWER_TIER;
    public static final ForgeConfigSpec.LongValue POWER_AMPS;
    public static final ForgeConfigSpec.IntValue  WATER_PER_30S;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("DOGE Miner Configuration").push("general");
        GENERATE_ITEM = b.comment("Item registry name to generate (modid:item_name)")
                .define("generate_item", "gtmutils:doge_coin");
        // At 20 ticks per second, 18000 ticks is 900 seconds. The lower bound of 1 permits a
        // payout every tick.
        INTERVAL_TICKS = b.comment("Ticks between payouts. 18000 = 15 minutes.")
                .defineInRange("interval_ticks", 18000, 1, Integer.MAX_VALUE);
        MAX_STACK = b.comment("Maximum number of items the output slot can hold.")
                .defineInRange("max_stack", 64, 1, 64);
        // Popping general before pushing power keeps the power keys under power instead of nesting
        // them under general.
        b.pop().push("power");
        POWER_PER_TICK = b.comment("EU consumed per tick. Default: 1A × 524288 EU/t (ZPM) = 524288.")
                .defineInRange("power_per_tick", 524288L, 1L, Long.MAX_VALUE);
        POWER_TIER = b.comment("Minimum GT voltage tier required (ZPM = 7).")
                .defineInRange("power_tier", 7, 0, 14);
        // The minimum and maximum are both 1, so 1 is the only value that passes validation.
        POWER_AMPS = b.comment("Maximum amperes drawn each tick. DOGE Miner is hard-limited to 1A.")
                .defineInRange("power_amps", 1L, 1L, 1L);
        b.pop().push("water");
        // The default of 100 mB per 600 ticks averages one sixth of a millibucket per tick.
        WATER_PER_30S = b.comment("Millibuckets of water consumed every 30 seconds (600 ticks).")
                .defineInRange("water_per_30s", 100, 1, Integer.MAX_VALUE);
        b.pop();
        SPEC = b.build();
    }
}
