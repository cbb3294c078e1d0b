/*
 * Handles right-clicks with an SBW monitor that is linked and flagged: the server cancels the use,
 * then unlinks on sneak, clears the flag if the link points at a non-drone, may hand off to
 * DroneLinks while the drone is unloaded, toggles control off if the player already flies it, or
 * connects. connect checks range, occupancy and charge before binding the pilot, loading flight
 * chunks and sending the tuning and start-control packets.
 */
package dev.weltedor.skyfront.drone;

import dev.weltedor.skyfront.compat.sbw.SbwMonitor;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.network.DroneTuningPayload;
import dev.weltedor.skyfront.drone.network.StartControlPayload;
import dev.weltedor.skyfront.port.PacketDistributor;

import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "sfw")
public final class MonitorControlEvents {

    private MonitorControlEvents() {}

    @SubscribeEvent
    public static void onUseMonitor(PlayerInteractEvent.RightClickItem event) {
        ItemStack stack = event.getItemStack();
        if (!SbwMonitor.isMonitor(stack) || !SbwMonitor.isLinked(stack)
                || !SbwMonitor.isFlaggedAta(stack)) {
            return;
        }
        // Cancelled on client and server alike; only the server goes past the next check.
        event.setCanceled(true);
        if (event.getLevel().f_46443_) return;

        Player player = event.getEntity();
        if (!(player instanceof ServerPlayer pilot) || !(event.getLevel() instanceof ServerLevel level)) {
            return;
        }

        // Sneak-use unlinks the monitor instead of connecting.
        if (player.m_6144_()) {
            SbwMonitor.unlink(stack, player);
            player.m_5661_(Component.m_237115_("message.sfw.drone.unlinked"), true);
            return;
        }

        UUID linked = SbwMonitor.linkedDrone(stack);
        Entity entity = linked != null ? level.m_8791_(linked) : null;
        // Applies only to a loaded entity; a null entity falls through to the reconnect and
        // missing-drone checks.
        if (entity != null && !(entity instanceof DroneEntity)) {
            // The linked entity is not an FPV drone: drop the Skyfront flag from the monitor.
            SbwMonitor.clearSkyfrontFlag(stack);
            return;
        }
        // The drone is not loaded: try to connect once it is.
        if (entity == null && linked != null
                && DroneLinks.reconnectWhenLoaded(pilot, linked, MonitorControlEvents::connect)) {
            return;
        }
        // Also reached when no drone was linked or reconnectWhenLoaded returned false; a drone for
        // which m_213877_ is true counts as missing.
        if (!(entity instanceof DroneEntity drone) || drone.m_213877_()) {
            // No drone to connect to.
            player.m_5661_(Component.m_237115_("message.sfw.drone.drone_missing"), true);
            return;
        }

        // Using the monitor again while piloting hands control back.
        if (drone.isControlledBy(player)) {
            drone.releaseControl(false);
            return;
        }
        connect(pilot, drone);
    }

    /** Hands the drone to the pilot if it is in range, not controlled by anyone and charged. */
    private static void connect(ServerPlayer pilot, DroneEntity drone) {
        // connect is also the callback given to reconnectWhenLoaded, so it rechecks the drone's
        // state itself rather than relying on onUseMonitor.
        Player player = pilot;
        if (drone.m_213877_() || drone.isWrecked()
                || drone.m_20280_(player) > drone.controlRangeSqr()) {
            player.m_5661_(Component.m_237115_("message.sfw.drone.drone_missing"), true);
            return;
        }
        if (drone.isControlled()) {
            player.m_5661_(Component.m_237115_("message.sfw.drone.busy"), true);
            return;
        }
        // A charge of 0.02 or less refuses control; 0.03 passes.
        if (drone.getCharge() <= 0.02F) {
            player.m_5661_(Component.m_237115_("message.sfw.drone.battery_empty"), true);
            return;
        }
        drone.setController(player.m_20148_());
        drone.loadFlightChunks();
        // Tuning is sent ahead of the start packet, so it reaches the pilot first.
        PacketDistributor.sendToPlayer(pilot, DroneTuningPayload.current());
        PacketDistributor.sendToPlayer(pilot, new StartControlPayload(drone.m_19879_(), drone.controlRange(),
                drone.m_20185_(), drone.m_20186_(), drone.m_20189_(), drone.m_146908_(), drone.m_146909_(),
                BuiltInRegistries.f_256780_.m_7447_(drone.m_6095_()),
                drone.isArmed(), drone.getCharge()));
    }
}
