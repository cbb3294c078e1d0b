// Stand-in for Forge's RegistryManager: the table of every registry by key, in the order they were made.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class RegistryManager {
    public static final RegistryManager ACTIVE = new RegistryManager();

    private final Map<ResourceLocation, MappedRegistry<?>> registries = new LinkedHashMap<>();

    public <T> MappedRegistry<T> getRegistry(ResourceKey<? extends Registry<T>> key) {
        return getRegistry(key, null);
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> MappedRegistry<T> getRegistry(ResourceKey<? extends Registry<T>> key, ResourceLocation defaultId) {
        // An unknown key gets a new empty registry here, while Forge's getRegistry returns null
        // for it.
        return (MappedRegistry<T>) registries.computeIfAbsent(key.m_135782_(), k -> new MappedRegistry<>(key, defaultId));
    }

    public synchronized List<MappedRegistry<?>> all() {
        return new ArrayList<>(registries.values());
    }
}
