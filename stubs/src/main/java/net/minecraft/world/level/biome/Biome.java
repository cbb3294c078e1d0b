// Stand-in for Minecraft's Biome: a biome, known only by its key here (one holder per key).
package net.minecraft.world.level.biome;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * Holds only a base temperature, taken from a fixed id table (snowy_plains gives 0.0, unlisted ids
 * give 0.5), unlike the game's biomes loaded from data.
 */
public final class Biome {
    private static final Map<ResourceKey<Biome>, Holder<Biome>> HOLDERS = new ConcurrentHashMap<>();

    /** CODEC: a biome holder as its id */
    public static final Codec<Holder<Biome>> f_47431_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(Holder<Biome> input, DynamicOps<T> ops, T prefix) {
            return input.m_203543_().map(k -> ResourceLocation.f_135803_.encode(k.m_135782_(), ops, prefix))
                    .orElseGet(() -> DataResult.error(() -> "Unregistered biome " + input));
        }

        @Override
        public <T> DataResult<Pair<Holder<Biome>, T>> decode(DynamicOps<T> ops, T input) {
            // Any id decodes here, even an unregistered one, unlike the game, which looks the id
            // up in the biome registry.
            return ResourceLocation.f_135803_.decode(ops, input).map(p -> Pair.of(holder(ResourceKey.m_135785_(Registries.f_256952_, p.getFirst())), p.getSecond()));
        }
    };

    private static final Map<String, Float> TEMPERATURES = Map.of("minecraft:plains", 0.8F, "minecraft:desert", 2.0F,
            "minecraft:nether_wastes", 2.0F, "minecraft:the_end", 0.5F, "minecraft:the_void", 0.5F, "minecraft:snowy_plains", 0.0F);
    private final float temperature;

    private Biome(float temperature) {
        this.temperature = temperature;
    }

    /** getBaseTemperature() */
    public float m_47554_() {
        return temperature;
    }

    /** the holder of the biome with this key */
    public static Holder<Biome> holder(ResourceKey<Biome> key) {
        return HOLDERS.computeIfAbsent(key, k -> new Holder.Reference<>(k, new Biome(TEMPERATURES.getOrDefault(k.m_135782_().toString(), 0.5F))));
    }
}
