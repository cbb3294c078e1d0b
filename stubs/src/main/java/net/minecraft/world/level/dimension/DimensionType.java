// Stand-in for Minecraft's DimensionType: the fixed rules of a dimension (time, sky light, height range).
package net.minecraft.world.level.dimension;

import java.util.OptionalLong;

/** hasSkyLight = f_223549_ */
public record DimensionType(OptionalLong fixedTime, boolean f_223549_, int minY, int height) {
    /** the sun's angle as a fraction of a day */
    public float timeOfDay(long dayTime) {
        double d = (fixedTime.orElse(dayTime) / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1.0;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }
}
