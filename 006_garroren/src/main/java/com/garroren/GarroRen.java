package com.garroren;

import com.garroren.config.GarroRenConfig;
import com.garroren.registry.DMBlockEntities;
import com.garroren.registry.DMBlocks;
import com.garroren.registry.DMMenus;

import net.minecraft.world.item.CreativeModeTabs;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.BuildCreativeModeTabContentsEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Main mod class for DOGE Miner.
 * Handles registration of blocks, items, block entities, and creative tab content.
 */
@Mod(GarroRen.MODID)
public class GarroRen {

    public static final String MODID = "garroren";
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public GarroRen() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // All four registers are attached to the mod bus here, during construction, before any
        // registry event fires; an entry added to them later would not be registered.
        DMBlocks.BLOCKS.register(modBus);
        DMBlocks.ITEMS.register(modBus);
        DMBlockEntities.BLOCK_ENTITIES.register(modBus);
        DMMenus.MENUS.register(modBus);

        modBus.addListener(this::addCreative);

        // COMMON type: a single "doge_miner.toml" is used on both sides, and every GarroRenConfig
        // value read elsewhere comes from this spec.
        ModLoadingContext.get().registerConfig(
                ModConfig.Type.COMMON,
                GarroRenConfig.SPEC,
                "doge_miner.toml"
        );

        MinecraftForge.EVENT_BUS.register(this);
    }

    private void addCreative(BuildCreativeModeTabContentsEvent event) {
        // Only the tab whose key is CreativeModeTabs.f_256791_ gets the miner item. Keys are
        // compared by reference.
        if (event.getTabKey() == CreativeModeTabs.f_256791_) {
            event.accept(DMBlocks.DOGE_MINER_ITEM);
        }
    }
}
