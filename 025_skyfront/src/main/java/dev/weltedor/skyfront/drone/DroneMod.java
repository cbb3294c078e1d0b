/*
 * Holds the drone system's mod id and shared logger, and attaches its item, entity and sound
 * registries to the mod event bus given by the caller.
 */
package dev.weltedor.skyfront.drone;

import com.mojang.logging.LogUtils;

import dev.weltedor.skyfront.drone.registry.DroneEntities;
import dev.weltedor.skyfront.drone.registry.DroneItems;
import dev.weltedor.skyfront.drone.registry.DroneSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;

import org.slf4j.Logger;

/**
 * Shared constants and registration for the drone system.
 */
public final class DroneMod {
    /**
     * Namespace for every id built by id(String), and the modid of the event subscribers in this
     * package.
     */
    public static final String MODID = "sfw";
    public static final Logger LOGGER = LogUtils.getLogger();

    public static void register(IEventBus modBus) {
        DroneItems.ITEMS.register(modBus);
        DroneEntities.ENTITIES.register(modBus);
        DroneSounds.SOUNDS.register(modBus);
    }

    /** Builds an id in this mod's namespace. */
    public static ResourceLocation id(String path) {
        // For example, id("mavic") yields the location sfw:mavic.
        return new ResourceLocation(MODID, path);
    }

    private DroneMod() {
    }
}
