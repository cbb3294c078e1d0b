/*
 * Defines one Forge config spec with a "general" section holding the debug flag and a "magnet"
 * section holding the magnet range. The static value handles are filled while the spec is built
 * and are read at runtime once the spec is registered and loaded.
 */
package org.galrator.ae2_additions.config;

import net.minecraftforge.common.ForgeConfigSpec;

public class Config {
    public static final ForgeConfigSpec SPEC;

    public static ForgeConfigSpec.BooleanValue DEBUG_MODE;

    public static ForgeConfigSpec.IntValue MAGNET_RANGE;

    public static ForgeConfigSpec.BooleanValue MAGNET_REQUIRE_CHANNELS;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();

        builder.comment("AE2 Additions 配置").push("general");

        DEBUG_MODE = builder
            .comment("是否启用调试日志输出")
            .define("debug_mode", false);

        builder.pop();

        builder.push("magnet");

        // Values outside 1..32 are rejected by the spec, and 5 is used when the entry is absent.
        MAGNET_RANGE = builder
                .comment("次元磁铁升级自动吸附物品的范围（格数）")
                .defineInRange("magnetRange", 5, 1, 32);

        builder.pop();

        SPEC = builder.build();
    }
}
