// Stand-in for Ad Astra's PlanetData: a dimension's oxygen, temperature (°C) and gravity (1 = Earth), from the planet
// files of the data packs or registered by code; dimensions that are no planet are Earth-like.
package earth.terrarium.adastra.api.systems;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonObject;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.util.GsonHelper;
import net.minecraft.world.level.Level;

public record PlanetData(boolean oxygen, short temperature, float gravity) {
    public static final PlanetData EARTH = new PlanetData(true, (short) 20, 1.0f);
    private static final Map<ResourceKey<Level>, PlanetData> PLANETS = new ConcurrentHashMap<>();

    public static void register(ResourceKey<Level> dimension, PlanetData data) {
        PLANETS.put(dimension, data);
    }

    public static PlanetData of(ResourceKey<Level> dimension) {
        loadPlanets();
        return PLANETS.getOrDefault(dimension, EARTH);
    }

    private static volatile boolean loaded;

    /** the planets of the data packs (data/<ns>/planets/<name>.json: dimension, oxygen, temperature, gravity), read once */
    private static synchronized void loadPlanets() {
        if (loaded) return;
        loaded = true;
        new MultiPackResourceManager(PackType.SERVER_DATA).m_214159_("planets", id -> id.m_135815_().endsWith(".json")).forEach((file, resource) -> {
            try (java.io.Reader in = resource.m_215508_()) {
                JsonObject json = GsonHelper.m_13859_(in);
                ResourceKey<Level> dim = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(GsonHelper.m_13906_(json, "dimension")));
                PLANETS.putIfAbsent(dim, new PlanetData(json.get("oxygen").getAsBoolean(), json.get("temperature").getAsShort(), json.get("gravity").getAsFloat()));
            } catch (java.io.IOException | RuntimeException e) {
                throw new IllegalStateException("Bad planet file " + file, e);
            }
        });
    }
}
