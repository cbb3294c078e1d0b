// Stand-in for Ad Astra's PlanetData: a dimension's oxygen, temperature (°C) and gravity (1 = Earth); dimensions not
// registered as planets are Earth-like.
package earth.terrarium.adastra.api.systems;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record PlanetData(boolean oxygen, short temperature, float gravity) {
    public static final PlanetData EARTH = new PlanetData(true, (short) 20, 1.0f);
    private static final Map<ResourceKey<Level>, PlanetData> PLANETS = new ConcurrentHashMap<>();

    public static void register(ResourceKey<Level> dimension, PlanetData data) {
        PLANETS.put(dimension, data);
    }

    public static PlanetData of(ResourceKey<Level> dimension) {
        return PLANETS.getOrDefault(dimension, EARTH);
    }
}
