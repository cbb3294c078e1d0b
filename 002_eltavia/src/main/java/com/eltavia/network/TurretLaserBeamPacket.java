/*
 * Carries the two end points of one turret beam as six doubles. encode writes them and decode
 * reads them back in the same order, x1, y1, z1 and then x2, y2, z2, so the two methods must
 * change together. handle gives the points to ClientTurretEffects.addLaserBeam as two Vec3s.
 */
package com.eltavia.network;

import com.eltavia.client.ClientTurretEffects;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → Client packet: a laser turret fired from one point to another; the client draws the
 * beam for a few ticks.
 */
public class TurretLaserBeamPacket {

    private final double x1, y1, z1, x2, y2, z2;

    public TurretLaserBeamPacket(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.x1 = x1;
        this.y1 = y1;
        this.z1 = z1;
        this.x2 = x2;
        this.y2 = y2;
        this.z2 = z2;
    }

    public static void encode(TurretLaserBeamPacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.x1);
        buf.writeDouble(pkt.y1);
        buf.writeDouble(pkt.z1);
        buf.writeDouble(pkt.x2);
        buf.writeDouble(pkt.y2);
        buf.writeDouble(pkt.z2);
    }

    public static TurretLaserBeamPacket decode(FriendlyByteBuf buf) {
        return new TurretLaserBeamPacket(
                buf.readDouble(), buf.readDouble(), buf.readDouble(),
                buf.readDouble(), buf.readDouble(), buf.readDouble());
    }

    public static void handle(TurretLaserBeamPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        // A packet received on a non-client side is marked handled but draws nothing.
        if (!ctx.getDirection().getReceptionSide().isClient()) {
            ctx.setPacketHandled(true);
            return;
        }
        // enqueueWork runs the beam addition on the game's main thread rather than the network
        // thread.
        ctx.enqueueWork(() -> ClientTurretEffects.addLaserBeam(
                new Vec3(pkt.x1, pkt.y1, pkt.z1), new Vec3(pkt.x2, pkt.y2, pkt.z2)));
        ctx.setPacketHandled(true);
    }
}
