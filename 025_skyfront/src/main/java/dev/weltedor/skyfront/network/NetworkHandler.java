/*
 * Sets up the mod's single payload channel and offers thin helpers for sending payloads. register
 * builds one PayloadRegistrar for the sfw:main channel and binds each payload class to its stream
 * codec and handler. It chooses playToClient or playToServer by the direction the payload travels.
 * The send helpers forward to PacketDistributor, except sendToNear, which picks recipients itself
 * by distance within one level. A payload is only wired to a codec and handler once it has a line
 * in register.
 */
package dev.weltedor.skyfront.network;

import dev.weltedor.skyfront.drone.client.DroneClientPayloadHandler;
import dev.weltedor.skyfront.drone.network.DroneDropPayload;
import dev.weltedor.skyfront.drone.network.DroneInputPayload;
import dev.weltedor.skyfront.drone.network.DroneLinkPayload;
import dev.weltedor.skyfront.drone.network.DroneRamPayload;
import dev.weltedor.skyfront.drone.network.DroneSelfDestructPayload;
import dev.weltedor.skyfront.drone.network.DroneServerPayloadHandler;
import dev.weltedor.skyfront.drone.network.DroneStatePayload;
import dev.weltedor.skyfront.drone.network.DroneTuningPayload;
import dev.weltedor.skyfront.drone.network.StartControlPayload;
import dev.weltedor.skyfront.drone.network.StopControlPayload;
import dev.weltedor.skyfront.drone.network.StopControlRequestPayload;
import dev.weltedor.skyfront.port.CustomPacketPayload;
import dev.weltedor.skyfront.port.PacketDistributor;
import dev.weltedor.skyfront.port.PayloadRegistrar;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public class NetworkHandler {

    /**
     * One version string is handed to the registrar for the whole channel, so it applies to every
     * payload registered below rather than to any single one.
     */
    private static final String PROTOCOL_VERSION = "5";

    public static void register() {
        PayloadRegistrar registrar = new PayloadRegistrar(new ResourceLocation("sfw", "main"), PROTOCOL_VERSION);
        
        // Shahed spawn, removal and explosion packets and debris bursts are registered only for
        // the server-to-client direction.
        registrar.playToClient(ShahedSpawnPacket.class, ShahedSpawnPacket.STREAM_CODEC, ShahedSpawnPacket::handle);
        registrar.playToClient(ShahedRemovePacket.class, ShahedRemovePacket.STREAM_CODEC, ShahedRemovePacket::handle);
        registrar.playToClient(ShahedExplosionPacket.class, ShahedExplosionPacket.STREAM_CODEC, ShahedExplosionPacket::handle);
        registrar.playToClient(DebrisBurstPacket.class, DebrisBurstPacket.STREAM_CODEC, DebrisBurstPacket::handle);

        // Terminal traffic is a pair: data goes out to the client, and the client's actions come
        // back on TerminalActionPacket.
        registrar.playToClient(TerminalDataPacket.class, TerminalDataPacket.STREAM_CODEC, TerminalDataPacket::handle);
        registrar.playToServer(TerminalActionPacket.class, TerminalActionPacket.STREAM_CODEC, TerminalActionPacket::handle);
        
        // Radar uses a request and update pair, with RequestRadarUpdatePacket going up and
        // RadarUpdatePacket coming down. Opening the screen and the siren are pushed by the server
        // alone.
        registrar.playToClient(OpenRadarScreenPacket.class, OpenRadarScreenPacket.STREAM_CODEC, OpenRadarScreenPacket::handle);
        registrar.playToClient(SirenSoundPacket.class, SirenSoundPacket.STREAM_CODEC, SirenSoundPacket::handle);
        registrar.playToClient(RadarUpdatePacket.class, RadarUpdatePacket.STREAM_CODEC, RadarUpdatePacket::handle);
        registrar.playToServer(RequestRadarUpdatePacket.class, RequestRadarUpdatePacket.STREAM_CODEC, RequestRadarUpdatePacket::handle);

        // The world map follows the same request-then-reply shape as the radar.
        registrar.playToClient(WorldMapPacket.class, WorldMapPacket.STREAM_CODEC, WorldMapPacket::handle);
        registrar.playToServer(RequestWorldMapPacket.class, RequestWorldMapPacket.STREAM_CODEC, RequestWorldMapPacket::handle);

        // Drone handlers are static methods on shared handler classes rather than members of the
        // payload types.
        registrar.playToServer(DroneInputPayload.class, DroneInputPayload.STREAM_CODEC, DroneServerPayloadHandler::droneInput);
        registrar.playToServer(StopControlRequestPayload.class, StopControlRequestPayload.STREAM_CODEC, DroneServerPayloadHandler::stopRequest);

        // Drone: operator actions → server; control / link / state / tuning → client.
        registrar.playToServer(DroneDropPayload.class, DroneDropPayload.STREAM_CODEC, DroneServerPayloadHandler::dropGrenade);
        registrar.playToServer(DroneSelfDestructPayload.class, DroneSelfDestructPayload.STREAM_CODEC, DroneServerPayloadHandler::selfDestruct);
        registrar.playToServer(DroneRamPayload.class, DroneRamPayload.STREAM_CODEC, DroneServerPayloadHandler::ramReported);
        registrar.playToClient(StartControlPayload.class, StartControlPayload.STREAM_CODEC, DroneClientPayloadHandler::startControl);
        registrar.playToClient(StopControlPayload.class, StopControlPayload.STREAM_CODEC, DroneClientPayloadHandler::stopControl);
        registrar.playToClient(DroneLinkPayload.class, DroneLinkPayload.STREAM_CODEC, DroneClientPayloadHandler::linkUpdate);
        registrar.playToClient(DroneStatePayload.class, DroneStatePayload.STREAM_CODEC, DroneClientPayloadHandler::droneState);
        registrar.playToClient(DroneTuningPayload.class, DroneTuningPayload.STREAM_CODEC, DroneClientPayloadHandler::tuning);
    }

    /**
     * These helpers only forward to PacketDistributor and add no filtering of their own.
     */
    public static <MSG extends CustomPacketPayload> void sendToServer(MSG message) {
        PacketDistributor.sendToServer(message);
    }

    public static <MSG extends CustomPacketPayload> void sendToPlayer(ServerPlayer player, MSG message) {
        PacketDistributor.sendToPlayer(player, message);
    }

    public static <MSG extends CustomPacketPayload> void sendToAllPlayers(MSG message) {
        PacketDistributor.sendToAllPlayers(message);
    }

    /**
     * rSq is the radius squared, so a radius of 64 gives 4096. Each player returned by
     * level.m_6907_() is sent the message when its m_20275_ value for the point is at most rSq. A
     * negative radius squares to the same value as its positive, and players not in that list are
     * never considered.
     */
    public static <MSG extends CustomPacketPayload> void sendToNear(ServerLevel level, double x, double y, double z, double radius, MSG message) {
        double rSq = radius * radius;
        for (ServerPlayer p : level.m_6907_()) {
            if (p.m_20275_(x, y, z) <= rSq) {
                PacketDistributor.sendToPlayer(p, message);
            }
        }
    }
}
