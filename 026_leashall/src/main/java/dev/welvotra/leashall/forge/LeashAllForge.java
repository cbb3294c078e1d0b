/*
 * Mod entry class that Forge constructs under the id "leashall". It registers the SERVER config
 * spec, the config listeners, the network channel and the game listeners, in that order. Rope
 * rendering is registered only on the client dist, and the constructor logs one line when it
 * finishes.
 */
package dev.welvotra.leashall.forge;

import com.mojang.logging.LogUtils;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLEnvironment;

import org.slf4j.Logger;

@Mod("leashall")
public final class LeashAllForge {
    /**
     * A logger shared across the package; ForgeLeashHandler logs caught errors through it.
     */
    public static final Logger LOGGER = LogUtils.getLogger();

    public LeashAllForge() {
        // Bind Forge-specific wiring to the common LeashAll implementation.
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ForgeLeashConfig.SPEC);
        ForgeLeashEvents.registerConfigListeners();
        ForgeCustomLeashNetworking.registerChannel();
        ForgeLeashEvents.registerGameListeners();
        // On a server dist the render listener is never registered.
        if (FMLEnvironment.dist == Dist.CLIENT) {
            ForgeRopeRenderHook.register();
        }
        LOGGER.info("{} initialized", "LeashAll");
    }
}
