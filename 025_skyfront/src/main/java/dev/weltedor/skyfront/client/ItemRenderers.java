/*
 * Chooses the renderer that draws each mod item. forItem first checks for the Shahed item, which
 * gets one ShahedItemRenderer that is created on first use and kept in the shahed field. Otherwise
 * glbModel maps the item to a model location, and GLB caches one DroneItemRenderer per location,
 * so items mapped to the same model share one instance. Items with no mapping get the client's
 * default renderer.
 */
package dev.weltedor.skyfront.client;

import dev.weltedor.skyfront.block.ModBlocks;
import dev.weltedor.skyfront.client.renderer.LauncherRenderer;
import dev.weltedor.skyfront.client.renderer.ShahedItemRenderer;
import dev.weltedor.skyfront.client.renderer.ShahedTerminalRenderer;
import dev.weltedor.skyfront.drone.client.render.DroneItemRenderer;
import dev.weltedor.skyfront.drone.client.render.DroneRenderer;
import dev.weltedor.skyfront.drone.registry.DroneItems;
import dev.weltedor.skyfront.item.ModItems;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Item-side renderer routing: picks the {@link BlockEntityWithoutLevelRenderer} for each mod
 * item. Items backed by a GLB model share one cached {@link DroneItemRenderer} per model;
 * anything else falls back to the vanilla item renderer.
 */
@OnlyIn(Dist.CLIENT)
public final class ItemRenderers {
    /** Shahed-136 has its own bespoke renderer (see {@link #shahed}), so it isn't listed here. */
    private static final Map<ResourceLocation, DroneItemRenderer> GLB = new HashMap<>();

    public static BlockEntityWithoutLevelRenderer forItem(Item item) {
        if (item == ModItems.SHAHED_136.get()) {
            if (shahed == null) shahed = new ShahedItemRenderer();
            return shahed;
        }
        ResourceLocation model = glbModel(item);
        if (model != null) {
            // For example, THERMAL_DRONE maps to RECON_MODEL, so it reuses the renderer built when
            // DRONE was first requested, and the reverse also holds.
            return GLB.computeIfAbsent(model, DroneItemRenderer::new);
        }
        // Any item not matched above ends here, and no renderer is cached for it.
        return Minecraft.m_91087_().m_91291_().getBlockEntityRenderer();
    }

    private static ResourceLocation glbModel(Item i) {
        if (i == ModBlocks.SHAHED_TERMINAL.get().m_5456_()) return ShahedTerminalRenderer.MODEL;
        if (i == ModItems.LAUNCHER.get())                 return LauncherRenderer.MODEL;
        if (i == DroneItems.DRONE.get() || i == DroneItems.THERMAL_DRONE.get())
            return DroneRenderer.RECON_MODEL;
        if (i == DroneItems.INTERCEPTOR_DRONE.get() || i == DroneItems.THERMAL_INTERCEPTOR_DRONE.get())
            return DroneRenderer.FPV_MODEL;
        if (i == DroneItems.MOLNIYA_DRONE.get())          return DroneRenderer.MOLNIYA_MODEL;
        if (i == DroneItems.FPV_DRONE.get())              return DroneRenderer.FPV_QUAD_MODEL;
        // A null result tells forItem to fall back. The Shahed item would also return null here,
        // but forItem handles it first.
        return null;
    }

    private ItemRenderers() {}

    /**
     * Stays null until the first Shahed request in forItem.
     */
    private static BlockEntityWithoutLevelRenderer shahed;
}
