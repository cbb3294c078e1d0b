/*
 * Registers the EltaVia peripheral provider with CC:Tweaked, then subscribes the trading machine
 * quest listener's static handlers to the Forge event bus; when CC:Tweaked is absent, the early
 * return skips both steps.
 */
package com.eltavia.integration.cctweaked;

import com.eltavia.EltaViaMod;

import dan200.computercraft.api.ForgeComputerCraftAPI;

import net.minecraftforge.common.MinecraftForge;

public class CCTweakedIntegration {

    public static void init() {
        if (!EltaViaMod.CC_TWEAKED_LOADED) return;
        // Catching Throwable rather than Exception means even an Error raised during registration
        // is only logged, and the listener below is still registered.
        try {
            ForgeComputerCraftAPI.registerPeripheralProvider(new EltaViaPeripheralProvider());
            EltaViaMod.LOGGER.info("[EltaVia:CC] Peripherals registered (ship, mining_laser, salvage_laser, trading_machine).");
        } catch (Throwable t) {
            EltaViaMod.LOGGER.error("[EltaVia:CC] Failed to register peripherals: {}", t.getMessage());
        }
        // Register quest completion event listener to refresh trading machine caches
        MinecraftForge.EVENT_BUS.register(TradingMachineQuestEventListener.class);
    }
}
