/*
 * Server-side handlers for the drone payloads clients send. Each one defers its work through
 * context.enqueueWork and stops there if the sender is not a ServerPlayer. It then resolves the
 * payload's entity id through pilot.m_9236_().m_6815_ and acts only when that entity is a drone
 * controlled by the sender. Ids for other players' drones, or ids that don't resolve, are dropped
 * without error.
 */
package dev.weltedor.skyfront.drone.network;

import dev.weltedor.skyfront.drone.DroneLinks;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;
import dev.weltedor.skyfront.port.IPayloadContext;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class DroneServerPayloadHandler {
    public static void droneInput(DroneInputPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer pilot)) return;
            var entity = pilot.m_9236_().m_6815_(payload.entityId());
            if (entity instanceof DroneEntity drone && drone.isControlledBy(pilot)) {
                drone.acceptPilotInput(payload.input());
            }
        });
    }

    public static void stopRequest(StopControlRequestPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer pilot)) return;
            // Validate the named drone; if it isn't this player's, still release their link to any other.
            Entity e = pilot.m_9236_().m_6815_(payload.entityId());
            DroneEntity drone = e instanceof DroneEntity d && d.isControlledBy(pilot) ? d : null;
            // DroneLinks.flownBy gives whichever drone the player is flying, so a stale or foreign
            // id still ends the link. When neither lookup gives a drone, nothing happens.
            if (drone == null) drone = DroneLinks.flownBy(pilot);
            if (drone != null) {
                drone.releaseControl(false);
            }
        });
    }

    public static void dropGrenade(DroneDropPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer pilot)) return;
            var entity = pilot.m_9236_().m_6815_(payload.entityId());
            if (entity instanceof DroneEntity drone && drone.isControlledBy(pilot)) {
                drone.orderDrop(pilot, payload.atSeq());
            }
        });
    }

    public static void selfDestruct(DroneSelfDestructPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer pilot)) return;
            var entity = pilot.m_9236_().m_6815_(payload.entityId());
            // Only an InterceptorDroneEntity passes this check, and a wrecked one is turned away
            // before orderSelfDestruct ever receives atSeq.
            if (entity instanceof InterceptorDroneEntity drone
                    && drone.isControlledBy(pilot) && !drone.isWrecked()) {
                drone.orderSelfDestruct(pilot, payload.atSeq());
            }
        });
    }

    public static void ramReported(DroneRamPayload payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            if (!(context.player() instanceof ServerPlayer pilot)) return;
            var drone = pilot.m_9236_().m_6815_(payload.droneId());
            // Both ids come from the client. The drone must be the sender's, and a target id that
            // resolves to null is dropped. acceptReportedRam receives entities that the server has
            // looked up itself.
            if (!(drone instanceof DroneEntity piloted) || !piloted.isControlledBy(pilot)) return;
            var target = pilot.m_9236_().m_6815_(payload.targetId());
            if (target != null) piloted.acceptReportedRam(pilot, target);
        });
    }

    /**
     * Only static handlers live here, so the class is never instantiated.
     */
    private DroneServerPayloadHandler() {
    }
}
