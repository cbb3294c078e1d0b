/*
 * Connects LeashAll to Forge's event buses. registerConfigListeners hooks config loading and
 * reloading on the mod bus, and registerGameListeners hooks right-clicks and level ticks on the
 * game bus. Each click listener asks a handler for a result and cancels the event only when that
 * result is non-null, so null leaves the click to vanilla and other listeners. Two tick listeners
 * run at END on server levels, registered in order: the vanilla-leash follow handler, then the
 * custom leash ticker.
 */
package dev.welvotra.leashall.forge;

import lombok.experimental.UtilityClass;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

@UtilityClass
public class ForgeLeashEvents {
    public static void registerConfigListeners() {
        IEventBus modEventBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Both Loading and Reloading feed into refreshSettings, which ignores configs with a
        // different spec.
        modEventBus.addListener((ModConfigEvent.Loading event) -> ForgeLeashConfig.refreshSettings(event.getConfig()));
        modEventBus.addListener((ModConfigEvent.Reloading event) -> ForgeLeashConfig.refreshSettings(event.getConfig()));
    }

    public static void registerGameListeners() {
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.RightClickBlock event) -> cancelWithResult(event,
                ForgeLeashHandler.getFenceClickResultOrNull(
                        event.getEntity(),
                        event.getHand(),
                        event.getItemStack(),
                        event.getPos())));
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> cancelWithResult(event,
                ForgeLeashHandler.getEntityClickResultOrNull(
                        event.getEntity(),
                        event.getTarget(),
                        event.getHand(),
                        event.getItemStack())));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.LevelTickEvent event) -> {
            // Client levels and the START phase are skipped.
            if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
                ForgeLeashFollowHandler.tickLevel(level);
            }
        });
        // A second EntityInteract listener registered after the ForgeLeashHandler one; these
        // addListener calls don't ask for cancelled events, so it is skipped once that earlier
        // listener has cancelled the click.
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteract event) -> cancelWithResult(event,
                ForgeCustomLeashHandler.getEntityInteractResultOrNull(
                        event.getEntity(),
                        event.getTarget(),
                        event.getHand(),
                        event.getItemStack())));
        MinecraftForge.EVENT_BUS.addListener((PlayerInteractEvent.EntityInteractSpecific event) -> cancelWithResult(event,
                ForgeCustomLeashHandler.getEntityInteractSpecificResultOrNull(
                        event.getEntity(),
                        event.getTarget(),
                        event.getHand(),
                        event.getItemStack())));
        MinecraftForge.EVENT_BUS.addListener((TickEvent.LevelTickEvent event) -> {
            if (event.phase == TickEvent.Phase.END && event.level instanceof ServerLevel level) {
                ForgeCustomLeashTicker.tickLevel(level);
            }
        });
    }

    /**
     * Sets both the cancellation result and the cancelled flag, so the interaction reports the
     * handler's result instead of continuing.
     */
    private static void cancelWithResult(PlayerInteractEvent event, InteractionResult result) {
        if (result == null) {
            return;
        }

        event.setCancellationResult(result);
        event.setCanceled(true);
    }
}
