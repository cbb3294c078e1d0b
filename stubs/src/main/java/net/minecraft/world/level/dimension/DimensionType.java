// Stand-in for Minecraft's DimensionType: the fixed rules of a dimension (time, sky light, height range).
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import java.util.OptionalLong;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

/** hasSkyLight = f_223549_ */
public record DimensionType(OptionalLong fixedTime, boolean f_223549_, int minY, int height) {
    /** getStorageFolder(ResourceKey, Path): where a dimension's files lie under the world folder */
    public static Path m_196975_(ResourceKey<Level> dimension, Path worldFolder) {
        if (dimension == Level.f_46428_) return worldFolder;
        if (dimension == Level.f_46429_) return worldFolder.resolve("DIM-1");
        if (dimension == Level.f_46430_) return worldFolder.resolve("DIM1");
        ResourceLocation id = dimension.m_135782_();
        return worldFolder.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_());
    }

    /** the sun's angle as a fraction of a day */
    public float timeOfDay(long dayTime) {
        double d = (fixedTime.orElse(dayTime) / 24000.0 - 0.25) % 1.0;
        if (d < 0) d += 1.0;
        double e = 0.5 - Math.cos(d * Math.PI) / 2.0;
        return (float) (d * 2.0 + e) / 3.0F;
    }
}
