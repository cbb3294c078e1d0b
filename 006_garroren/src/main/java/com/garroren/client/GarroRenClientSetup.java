package com.garroren.client;

import com.garroren.GarroRen;
import com.garroren.registry.DMBlockEntities;
import com.garroren.registry.DMMenus;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Client-only wiring for the miner: its menu opens GarroRenScreen, and its block entity is drawn
 * by GarroRenCoverRenderer.
 */
@Mod.EventBusSubscriber(modid = GarroRen.MODID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class GarroRenClientSetup {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // The screen table is not thread-safe, so the binding is queued for the main thread.
        event.enqueueWork(() -> MenuScreens.m_96206_(DMMenus.DOGE_MINER_MENU.get(), GarroRenScreen::new));
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(DMBlockEntities.DOGE_MINER.get(), GarroRenCoverRenderer::new);
    }
}
