// Stand-in for Minecraft's SoundType: the sound set of a block (sounds are not played here).
package net.minecraft.world.level.block;

public class SoundType {
    /** STONE */
    public static final SoundType f_56742_ = new SoundType(1.0F, 1.0F);
    /** METAL */
    public static final SoundType f_56743_ = new SoundType(1.0F, 1.5F);
    /** GLASS */
    public static final SoundType f_56744_ = new SoundType(1.0F, 1.0F);
    /** WOOL */
    public static final SoundType f_56745_ = new SoundType(1.0F, 1.0F);
    /** SOUL_SAND */
    public static final SoundType f_56718_ = new SoundType(1.0F, 1.0F);
    /** NETHER_SPROUTS */
    public static final SoundType f_56724_ = new SoundType(1.0F, 1.0F);

    /** volume */
    public final float f_56727_;
    /** pitch */
    public final float f_56728_;

    public SoundType(float volume, float pitch) {
        this.f_56727_ = volume;
        this.f_56728_ = pitch;
    }
}
