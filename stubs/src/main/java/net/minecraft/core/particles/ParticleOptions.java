// Stand-in for Minecraft's ParticleOptions: what a particle to show is (particles are not shown here).
package net.minecraft.core.particles;

public interface ParticleOptions {
    /** getType() */
    ParticleType<?> m_6012_();
}
