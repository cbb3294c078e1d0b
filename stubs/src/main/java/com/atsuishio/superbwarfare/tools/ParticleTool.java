// Stand-in for Superb Warfare's ParticleTool: explosion particles (not shown here).
package com.atsuishio.superbwarfare.tools;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class ParticleTool {
    private ParticleTool() {}

    public enum ParticleType {
        SMALL, MEDIUM, HUGE, GIANT
    }

    public static void spawnExplosionParticles(ParticleType type, Level level, Vec3 pos) {
    }
}
