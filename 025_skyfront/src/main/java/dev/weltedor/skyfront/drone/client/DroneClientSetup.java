package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.drone.client.radio.RadioSettingsScreen;
import dev.weltedor.skyfront.drone.client.render.AnalogFeedPass;
import dev.weltedor.skyfront.drone.client.render.DroneRenderer;
import dev.weltedor.skyfront.drone.client.render.DroneStandRenderer;
import dev.weltedor.skyfront.drone.client.render.ThermalBadge;
import dev.weltedor.skyfront.drone.client.render.ThermalPackPass;
import dev.weltedor.skyfront.drone.client.render.ThermalScreenPass;
import dev.weltedor.skyfront.drone.registry.DroneEntities;
import dev.weltedor.skyfront.drone.registry.DroneItems;

import net.minecraft.server.packs.resources.ResourceManagerReloadListener;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterClientReloadListenersEvent;
import net.minecraftforge.client.event.RegisterItemDecorationsEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModContainer;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/** Client-only mod-bus subscribers for {@code sfw}. */
@Mod.EventBusSubscriber(modid = "sfw", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class DroneClientSetup {

  @SubscribeEvent
  public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
    // The plain and thermal drones share the default renderer setup.
    event.registerEntityRenderer(DroneEntities.DRONE.get(), DroneRenderer::new);
    event.registerEntityRenderer(DroneEntities.THERMAL_DRONE.get(), DroneRenderer::new);
    // Interceptors: the FPV model in a tail-sitter pose.
    event.registerEntityRenderer(DroneEntities.INTERCEPTOR_DRONE.get(), context -> new DroneRenderer<>(context,
        DroneRenderer.FPV_MODEL, 1f, true, DroneRenderer.tailSitter(-40.7f)));
    event.registerEntityRenderer(DroneEntities.THERMAL_INTERCEPTOR_DRONE.get(),
        context -> new DroneRenderer<>(context, DroneRenderer.FPV_MODEL, 1f, true,
            DroneRenderer.tailSitter(-40.7f)));
    // FPV quad: its own model with a gentler lean.
    event.registerEntityRenderer(DroneEntities.FPV_DRONE.get(), context -> new DroneRenderer<>(context,
        DroneRenderer.FPV_QUAD_MODEL, 1.2f, true, DroneRenderer.gentlerLean(0.45f)));
    event.registerEntityRenderer(DroneEntities.DRONE_STAND.get(), DroneStandRenderer::new);
    // Molniya: its own model in a fast-cruise pose.
    event.registerEntityRenderer(DroneEntities.MOLNIYA_DRONE.get(), context -> new DroneRenderer<>(context,
        DroneRenderer.MOLNIYA_MODEL, 1.4f, true, DroneRenderer.fastCruise(-21.1f)));
  }

  @SubscribeEvent
  public static void registerReloadListeners(RegisterClientReloadListenersEvent event) {
    // On resource reload the renderer reloads its resources and the render passes are dropped.
    event.registerReloadListener((ResourceManagerReloadListener) resources -> {
      DroneRenderer.reload(resources);
      // Dropping the passes on reload keeps them from holding anything from the resources they
      // were built with.
      ThermalScreenPass.unload();
      ThermalPackPass.unload();
      AnalogFeedPass.unload();
    });
  }

  @SubscribeEvent
  public static void registerKeyMappings(RegisterKeyMappingsEvent event) {
    // These are the four keys drained in DroneClientEvents; a key added there has to be registered
    // here too.
    event.register(DroneKeys.ARM);
    event.register(DroneKeys.THERMAL);
    event.register(DroneKeys.RADIO_SETTINGS);
    event.register(DroneKeys.SELF_DESTRUCT);
  }

  /** Registers the radio settings screen as the mod's config screen in the Mods list. */
  @SubscribeEvent
  public static void clientSetup(FMLClientSetupEvent event) {
    // Deferred with enqueueWork, so the registration runs after the parallel setup dispatch, not
    // inside it.
    // The container is taken here, while this mod is the active loading context.
    final ModContainer container = ModLoadingContext.get().getActiveContainer();
    event.enqueueWork(() -> container
        .registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
            () -> new ConfigScreenHandler.ConfigScreenFactory(
                (mc, parent) -> new RadioSettingsScreen(parent))));
  }

  @SubscribeEvent
  public static void registerItemDecorations(RegisterItemDecorationsEvent event) {
    // One badge instance decorates both thermal items.
    final ThermalBadge badge = new ThermalBadge();
    event.register(DroneItems.THERMAL_DRONE.get(), badge);
    event.register(DroneItems.THERMAL_INTERCEPTOR_DRONE.get(), badge);
  }

  private DroneClientSetup() {}
}
