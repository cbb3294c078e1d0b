/*
 * Shows a projectile impact on the client as eight motionless particles scattered around the
 * impact point. encode writes x, y and z as doubles and then the type string with limit 32, and
 * decode reads them back in that order. handle ignores packets received on a non-client side and
 * queues the spawning onto the client thread.
 */
package com.eltavia.network;

import com.eltavia.registry.EltaViaParticles;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class ProjectileImpactEffectPacket {
    
    private final double x, y, z;
    private final String projectileType; // e.g. "missile"
    
    public ProjectileImpactEffectPacket(double x, double y, double z, String projectileType) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.projectileType = projectileType;
    }
    
    public static void encode(ProjectileImpactEffectPacket pkt, FriendlyByteBuf buf) {
        buf.writeDouble(pkt.x);
        buf.writeDouble(pkt.y);
        buf.writeDouble(pkt.z);
        buf.m_130072_(pkt.projectileType, 32);
    }
    
    public static ProjectileImpactEffectPacket decode(FriendlyByteBuf buf) {
        return new ProjectileImpactEffectPacket(
            buf.readDouble(),
            buf.readDouble(),
            buf.readDouble(),
            buf.m_130136_(32)
        );
    }
    
    public static void handle(ProjectileImpactEffectPacket pkt, Supplier<NetworkEvent.Context> ctxSupplier) {
        NetworkEvent.Context ctx = ctxSupplier.get();
        if (!ctx.getDirection().getReceptionSide().isClient()) {
            ctx.setPacketHandled(true);
            return;
        }
        ctx.enqueueWork(() -> {
            ClientLevel level = Minecraft.m_91087_().f_91073_;
            // With no client level loaded there is nowhere to spawn particles, so the effect is
            // skipped.
            if (level == null) return;
            
            // Spawn a burst of particles around the impact point
            SimpleParticleType particle = switch (pkt.projectileType) {
                // Only "missile" maps to the vanilla particle, and every other string, including
                // an unknown one, uses the mod's impact spark. The cast requires the registered
                // impact spark to be a SimpleParticleType.
                case "missile" -> ParticleTypes.f_123813_;
                default -> (SimpleParticleType) EltaViaParticles.IMPACT_SPARK.get();
            };
            
            // Each particle is shifted on every axis by (r − 0.5) × 0.5, where r is a draw from
            // the level's random source. A draw of 0.9, for example, moves that axis by +0.2.
            for (int i = 0; i < 8; i++) {
                level.m_7106_(
                    particle,
                    pkt.x + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    pkt.y + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    pkt.z + (level.f_46441_.m_188500_() - 0.5) * 0.5,
                    0, 0, 0  // No velocity - particles stay in place
                );
            }
        });
        ctx.setPacketHandled(true);
    }
}
