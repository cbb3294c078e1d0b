package net.milelor.stagecoach.platform;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** Defers a registration to the loader's registry lifecycle. */
@FunctionalInterface
public interface Registrar {
    <T> void register(ResourceKey<? extends Registry<T>> registry, ResourceLocation id, Supplier<? extends T> factory);
}
