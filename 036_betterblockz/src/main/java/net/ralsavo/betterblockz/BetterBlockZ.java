/*
 * Forge entry point for the mod. The constructor hands the creative-tab, item and block registers
 * to the mod event bus and defers network setup to common setup. A client-only nested subscriber
 * registers the two key mappings.
 */
package net.ralsavo.betterblockz;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.ralsavo.betterblockz.block.ModBlocks;
import net.ralsavo.betterblockz.client.keymap.ModKeyMappings;
import net.ralsavo.betterblockz.item.ModItems;
import net.ralsavo.betterblockz.item.ModeCreativeModTabs;
import net.ralsavo.betterblockz.network.ModNetworking;

@Mod(BetterBlockZ.MOD_ID)
public class BetterBlockZ {
    public static final String MOD_ID = "betterblockz";

    public BetterBlockZ() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();

        // The block register is attached after the item register. ModBlocks' class setup, which
        // runs at the latest at the next call but one, also queues block items into
        // ModItems.ITEMS.
        ModeCreativeModTabs.register(modEventBus);
        ModItems.register(modEventBus);
        ModBlocks.register(modEventBus);

        modEventBus.addListener(this::commonSetup);
    }

    private void commonSetup(final FMLCommonSetupEvent event) {
        // enqueueWork runs ModNetworking.register later on the main thread, not on the parallel
        // setup thread.
        event.enqueueWork(ModNetworking::register);
    }

    /**
     * Dist.CLIENT keeps this subscriber, and the key mapping classes it touches, off dedicated
     * servers.
     */
    @Mod.EventBusSubscriber(modid = MOD_ID, bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientModEvents {
        @SubscribeEvent
        public static void onKeyRegister(RegisterKeyMappingsEvent event) {
            event.register(ModKeyMappings.getBlockzSwitch());
            event.register(ModKeyMappings.getBlockzScrollModifier());
        }
    }
}
