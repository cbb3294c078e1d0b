// Stand-in for BFCR's ConfigHandler: its live config, read value by value from BFCR's file config/bfcrmod-common.toml
// in the game folder (loaded at start, written with the defaults when missing: chat timestamps off).
package com.jeremiahbl.bfcrmod.config;

import net.minecraftforge.common.ForgeConfigSpec;
import org.apache.commons.lang3.tuple.Pair;

public class ConfigHandler {
    public static final Config config;
    public static final ForgeConfigSpec spec;

    static {
        Pair<Config, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder().configure(Config::new);
        config = pair.getLeft();
        spec = pair.getRight();
    }

    public static class Config {
        public final ForgeConfigSpec.BooleanValue enableTimestamp;
        public final ForgeConfigSpec.ConfigValue<String> timestampFormat;
        public final ForgeConfigSpec.ConfigValue<String> chatMessageFormat;
        public final ForgeConfigSpec.ConfigValue<String> chatMessageColor;

        Config(ForgeConfigSpec.Builder builder) {
            enableTimestamp = builder.define("enableTimestamp", false);
            timestampFormat = builder.define("timestampFormat", "HH:mm");
            chatMessageFormat = builder.define("chatMessageFormat", "[$time] $name: $msg");
            chatMessageColor = builder.define("chatMessageColor", "");
        }
    }
}
