package dev.welvotra.leashall.custom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public final class ForcedRopeParticles {

    private ForcedRopeParticles() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    /**
     * One motionless rope dust particle for this player only, forced so that the client shows it
     * whatever its particle setting.
     */
    public static void sendParticle(ServerLevel level, ServerPlayer player, Vec3 point) {
        level.m_8624_(player, RopeDustConstants.ROPE_DUST, true,
                point.f_82479_, point.f_82480_, point.f_82481_, 1, 0.0D, 0.0D, 0.0D, 0.0D);
    }
}
