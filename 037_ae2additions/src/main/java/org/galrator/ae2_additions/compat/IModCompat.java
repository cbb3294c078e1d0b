/*
 * Gives compat modules default behaviour driven by the @CompatMetadata annotation on the
 * implementing class: its id, name, priority and whether every required mod is present. The
 * lifecycle hooks do nothing by default, so a module overrides only the phases it needs.
 */
package org.galrator.ae2_additions.compat;

import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLConstructModEvent;
import net.minecraftforge.fml.event.lifecycle.FMLDedicatedServerSetupEvent;

/**
 * Standard lifecycle for optional mod compatibility modules.
 */
public interface IModCompat {
    default String getModId() {
        return getMetadata().modId();
    }

    default String getModName() {
        return getMetadata().modName();
    }

    /**
     * Returns true when the required list is empty, and false as soon as one listed mod id is not
     * loaded.
     */
    default boolean shouldLoad() {
        for (String modId : getMetadata().requiredMods()) {
            if (!ModList.get().isLoaded(modId)) {
                return false;
            }
        }
        return true;
    }

    default String getDependencyDescription() {
        String[] requiredMods = getMetadata().requiredMods();
        return requiredMods.length == 0 ? "none" : String.join(", ", requiredMods);
    }

    default String getStatus() {
        // Calls shouldLoad again on each call instead of caching the answer.
        return shouldLoad() ? "✓ 已加载" : "✗ 未加载";
    }

    default void registerContents(FMLConstructModEvent event, IEventBus modBus) {
    }

    default void registerModEventHandlers(IEventBus modBus) {
    }

    default void registerForgeEventHandlers(IEventBus forgeBus) {
    }

    default void onCommonSetup(FMLCommonSetupEvent event) {
    }

    default void onClientSetup(FMLClientSetupEvent event) {
    }

    default void onServerSetup(FMLDedicatedServerSetupEvent event) {
    }

    default int getPriority() {
        return getMetadata().priority();
    }

    private CompatMetadata getMetadata() {
        CompatMetadata metadata = getClass().getAnnotation(CompatMetadata.class);
        if (metadata == null) {
            throw new IllegalStateException("联动模块缺少 @CompatMetadata: " + getClass().getName());
        }
        return metadata;
    }
}
