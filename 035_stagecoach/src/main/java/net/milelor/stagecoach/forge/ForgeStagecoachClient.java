/*
 * Wires up the client once the main entry point sees a client distribution. It installs the client
 * network bridge before common client init and offers the config screen in the mods list. It
 * registers the coach block entity renderer on the mod bus. On the game bus it drives per-tick
 * network and placement-preview updates, disconnect handling and preview drawing.
 */
package net.milelor.stagecoach.forge;

import net.milelor.stagecoach.StagecoachRegistry;
import net.milelor.stagecoach.client.ClientNet;
import net.milelor.stagecoach.client.ClientPlatform;
import net.milelor.stagecoach.client.PlacementPreview;
import net.milelor.stagecoach.client.StagecoachClient;
import net.milelor.stagecoach.client.StagecoachRenderer;
import net.milelor.stagecoach.client.screen.ClientConfigScreen;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/** Client-only wiring: config screen, block entity renderer, client tick, logout and placement preview. */
final class ForgeStagecoachClient {
    private ForgeStagecoachClient() {}

    static void init(FMLJavaModLoadingContext context) {
        // Installed before StagecoachClient.init so any receivers that init registers land in
        // ForgeClientNetwork's map.
        ClientPlatform.install(new ForgeClientNetwork());
        StagecoachClient.init();
        IEventBus modBus = context.getModEventBus();
        context.registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (client, parent) -> new ClientConfigScreen(parent)));
        modBus.addListener(ForgeStagecoachClient::onRegisterRenderers);
        MinecraftForge.EVENT_BUS.addListener(ForgeStagecoachClient::onClientTick);
        MinecraftForge.EVENT_BUS.addListener(ForgeStagecoachClient::onLoggingOut);
        MinecraftForge.EVENT_BUS.addListener(ForgeStagecoachClient::onRenderLevel);
    }

    /**
     * Fires on the mod bus, so it is added to modBus rather than the game event bus.
     */
    private static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(StagecoachRegistry.BLOCK_ENTITY,
                ctx -> new StagecoachRenderer());
    }

    private static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client tick events fire in both phases. Keeping only the end phase runs the network and
        // preview updates once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft client = Minecraft.m_91087_();
        ClientNet.onClientTick(client);
        PlacementPreview.update(client);
    }

    private static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Runs when the client leaves a world or server, letting ClientNet drop its session state.
        ClientNet.onDisconnect();
    }

    private static void onRenderLevel(RenderLevelStageEvent event) {
        // Render level stage events fire once per stage each frame. Returning for every other
        // stage draws the preview once, after block entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) return;
        // Draw the preview into the shared buffer source, then flush it right away.
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        PlacementPreview.render(event.getPoseStack(), event.getCamera().m_90583_(),
                event.getPartialTick(), buffers);
        buffers.m_109911_();
    }
}
