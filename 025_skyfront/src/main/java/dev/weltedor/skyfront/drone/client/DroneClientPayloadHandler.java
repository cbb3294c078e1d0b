/*
 * Hands each drone payload from the server to the context's enqueueWork, so none of the handlers
 * touches client state on the calling thread. The queued work updates the shared DroneControl
 * state, replaces the DroneTuning values, or passes a snapshot to one drone entity. Stop orders
 * become a signal-loss cause or a direct stop, and some of them also show a message.
 */
package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.drone.DroneTuning;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.network.DroneLinkPayload;
import dev.weltedor.skyfront.drone.network.DroneStatePayload;
import dev.weltedor.skyfront.drone.network.DroneTuningPayload;
import dev.weltedor.skyfront.drone.network.StartControlPayload;
import dev.weltedor.skyfront.drone.network.StopControlPayload;
import dev.weltedor.skyfront.port.IPayloadContext;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

/** Client handlers for the drone network payloads. */
public final class DroneClientPayloadHandler {

  public static void linkUpdate(DroneLinkPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> DroneControl.acceptLink(payload));
  }

  public static void droneState(DroneStatePayload payload, IPayloadContext context) {
    context.enqueueWork(() -> {
      final Minecraft mc = Minecraft.m_91087_();
      if (mc.f_91073_ == null) return;
      // The drone is found by the entity id carried in the payload. If the id matches nothing, or
      // matches an entity that is not a DroneEntity, the snapshot is dropped.
      final Entity entity = mc.f_91073_.m_6815_(payload.entityId());
      if (entity instanceof DroneEntity drone) {
        drone.acceptSnapshot(payload);
      }
    });
  }

  public static void tuning(DroneTuningPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> DroneTuning.acceptFromServer(payload.values()));
  }

  public static void startControl(StartControlPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> DroneControl.start(payload));
  }

  /**
   * Server-ordered disengage. Out-of-range and destruction show a message; those, crashes and
   * battery ends begin a signal loss, any other reason stops control directly.
   */
  public static void stopControl(StopControlPayload payload, IPayloadContext context) {
    context.enqueueWork(() -> {
      // Only out-of-range and destruction show a message. A crash goes straight to signal loss
      // without one.
      switch (payload.reason()) {
        case OUT_OF_RANGE -> {
          message("message.sfw.drone.out_of_range");
          DroneControl.beginSignalLoss(DroneSignalLoss.Cause.OUT_OF_RANGE);
        }
        case DESTROYED -> {
          message("message.sfw.drone.destroyed");
          DroneControl.beginSignalLoss(DroneSignalLoss.Cause.DESTROYED);
        }
        case CRASHED -> DroneControl.beginSignalLoss(DroneSignalLoss.Cause.CRASH);
        // A drained battery plays out like losing the signal.
        case BATTERY -> DroneControl.beginSignalLoss(DroneSignalLoss.Cause.OUT_OF_RANGE);
        default -> DroneControl.stop();
      }
    });
  }

  private static void message(String key) {
    final Minecraft mc = Minecraft.m_91087_();
    // The key is sent as a translatable component, and the true flag shows it on the action bar
    // rather than in chat. With no local player the message is skipped.
    if (mc.f_91074_ != null) mc.f_91074_.m_5661_(Component.m_237115_(key), true);
  }

  private DroneClientPayloadHandler() {}
}
