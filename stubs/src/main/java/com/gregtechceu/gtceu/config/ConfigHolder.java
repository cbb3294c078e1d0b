// Stand-in for GTCEu's ConfigHolder: GTCEu's settings that the project reads (the bedrock ore vein grid size, in chunks).
package com.gregtechceu.gtceu.config;

public class ConfigHolder {
    public static final ConfigHolder INSTANCE = new ConfigHolder();

    public final WorldGenConfigs worldgen = new WorldGenConfigs();

    public static class WorldGenConfigs {
        public final OreVeinConfigs oreVeins = new OreVeinConfigs();
    }

    public static class OreVeinConfigs {
        public int bedrockOreDistance = 16;
    }
}
