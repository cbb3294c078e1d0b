package dev.renrorio.core.engine;

import dev.renrorio.api.LightContribution;

/**
 * Merges a dynamic light luminance into a packed vanilla lightmap value.
 */
public final class LightmapWriter {

    private static final int SKY_MASK = ~0xFFFFF; // bits 20..31; never touched
    private static final int BLOCK_MASK = 0xFFFFF; // bits 0..19; written by this class

    private LightmapWriter() {}

    /**
     * Returns the packed lightmap value for one sampled vertex. The vanilla
     * value is returned unchanged when the dynamic luminance does not exceed
     * the vanilla block light.
     */
    public static int apply(int vanillaLightmap, double dynamicLuminance) {
        // Non-positive luminance leaves the value unchanged. Luminance 10.5 packs as 10.5 * 16 =
        // 168 (0xA8), putting its integer part in bits 4..7.
        if (dynamicLuminance <= 0.0D) {
            return vanillaLightmap;
        }
        // Bits 4..7 hold the vanilla block level 0..15, in the same units the luminance is
        // compared against.
        int vanillaBlock = (vanillaLightmap >> 4) & 0xF;
        if (dynamicLuminance <= vanillaBlock) {
            // Vanilla already bright enough — nothing to write.
            return vanillaLightmap;
        }
        // Scale luminance to fixed point with 4 fractional bits in the low 20 bits.
        int packed = (int) (dynamicLuminance * 16.0D) & BLOCK_MASK;
        // Preserve bits 20..31; set block bits (0..19).
        return (vanillaLightmap & ~BLOCK_MASK) | packed;
    }

    public static int apply(int vanillaLightmap, LightContribution contribution) {
        return apply(vanillaLightmap, contribution.luminance());
    }
}
