package com.torlerel.client;

import com.torlerel.blocks.ShipScannerBlockEntity;
import com.torlerel.entity.SpaceWhaleRenderer;
import com.torlerel.init.DSBlocks;
import com.torlerel.init.DSEntities;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side mod-bus event subscriptions for Deep Space.
 *
 * <p>Registered to {@link Dist#CLIENT} so this class is never loaded on the
 * dedicated server.
 */
@Mod.EventBusSubscriber(modid = "deepspace",
                        bus   = Mod.EventBusSubscriber.Bus.MOD,
                        value = Dist.CLIENT)
public final class DSClientEvents {

    /**
     * Registers both renderers when the mod bus fires this event. The lambda receives a fresh
     * context each time and hands it to the overlay renderer along with the Ship Scanner's holder
     * accessor.
     */
    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The whale renderer is passed as a constructor reference, so it is built per context and
        // never stored here.
        event.registerEntityRenderer(DSEntities.SPACE_WHALE.get(), SpaceWhaleRenderer::new);
        /* Render cover overlays on the covered faces of every Ship Scanner BE */
        event.registerBlockEntityRenderer(
            DSBlocks.SHIP_SCANNER_BE.get(),
            ctx -> new DSCoverOverlayRenderer<ShipScannerBlockEntity>(
                ctx, ShipScannerBlockEntity::getCoverHolder));
    }
}
