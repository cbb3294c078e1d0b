// Stand-in for Minecraft's ParticleTypes: the vanilla particle kinds the mods show (nothing is drawn here).
package net.minecraft.core.particles;

/**
 * The kinds are only constructed here, not registered, unlike Minecraft's ParticleTypes, which
 * registers each under its id.
 */
public final class ParticleTypes {
    private ParticleTypes() {
    }

    /** BLOCK */
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>(false);
    /** DUST */
    public static final ParticleType<DustParticleOptions> f_123811_ = new ParticleType<>(false);
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(true);
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123756_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123777_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(true);
    public static final SimpleParticleType f_175830_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175834_ = new SimpleParticleType(false);
}
