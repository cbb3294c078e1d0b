// Stand-in for Minecraft's Climate: the climate parameters biome sources sample.
package net.minecraft.world.level.biome;

public class Climate {
    /** the climate sampler of world generation (no noise is sampled here) */
    public static class Sampler {
    }
}
