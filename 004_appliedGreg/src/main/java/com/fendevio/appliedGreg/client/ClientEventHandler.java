/*
 * Client-only setup that registers how AE2 draws EU energy keys. The nested MOD subscriber runs on
 * the mod bus during client setup, while FORGE has no handlers.
 */
package com.fendevio.appliedGreg.client;

import static com.fendevio.appliedGreg.AppliedGreg.MODID;

import appeng.api.client.AEKeyRendering;

import com.fendevio.appliedGreg.api.EUEnergyKey;
import com.fendevio.appliedGreg.api.EUEnergyKeyType;
import com.fendevio.appliedGreg.client.keyRendering.EUKeyRender;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

public class ClientEventHandler {

    @Mod.EventBusSubscriber(bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT, modid = MODID)
    public static class MOD {
        @SubscribeEvent
        public static void FMLClientSetupEvent(FMLClientSetupEvent event) {
            // Binds EUKeyRender to the EU key type and its key class, so AE2's client rendering
            // uses it for keys of this type.
            AEKeyRendering.register(EUEnergyKeyType.INSTANCE, EUEnergyKey.class, new EUKeyRender());
        }
    }

    public static class FORGE {

    }
}
