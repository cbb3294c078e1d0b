/*
 * Mod entry point: the constructor runs once at load, adds the capability registration listener to
 * the mod event bus and registers the static event handler class on the game event bus, then logs
 * one line.
 */
package com.mirelix;

import com.mirelix.capability.TraderCapability;
import com.mirelix.events.TraderEventHandler;

import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

@Mod(MireLixMod.MODID)
public class MireLixMod {

    public static final String MODID = "mirelix";
    /**
     * Shared logger named after the mod id; the event handler uses it for its warnings and debug
     * output.
     */
    public static final Logger LOGGER = LogManager.getLogger(MODID);

    public MireLixMod() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // Register capability type (needed for Forge's capability registry)
        modBus.addListener(TraderCapability::register);

        // Register game event handlers
        MinecraftForge.EVENT_BUS.register(TraderEventHandler.class);

        LOGGER.info("Universal Trader Mod initialised.");
    }
}
