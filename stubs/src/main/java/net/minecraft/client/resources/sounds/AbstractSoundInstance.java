// Stand-in for Minecraft's AbstractSoundInstance: a sound with its fields.
package net.minecraft.client.resources.sounds;

import net.minecraft.client.sounds.SoundManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public abstract class AbstractSoundInstance implements SoundInstance {
    /** source */
    protected final SoundSource f_119572_;
    /** location */
    protected final ResourceLocation f_119570_;
    /** volume */
    protected float f_119573_ = 1.0F;
    /** pitch */
    protected float f_119574_ = 1.0F;
    /** x, y, z */
    protected double f_119575_, f_119576_, f_119577_;
    /** looping */
    protected boolean f_119578_;
    /** delay */
    protected int f_119579_;
    /** attenuation */
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    /** relative */
    protected boolean f_119582_;
    /** sound */
    protected Sound f_119571_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this(sound.m_11660_(), source, random);
    }

    protected AbstractSoundInstance(ResourceLocation location, SoundSource source, RandomSource random) {
        this.f_119570_ = location;
        this.f_119572_ = source;
    }

    @Override
    public ResourceLocation m_7904_() {
        return f_119570_;
    }

    /** resolve(SoundManager): the sound to play is the one of this instance's id. */
    public Sound m_6775_(SoundManager manager) {
        // Unlike Minecraft, the manager is not consulted and no variant is picked, so the sound
        // always carries this instance's id.
        f_119571_ = new Sound(f_119570_);
        return f_119571_;
    }

    @Override
    public Sound m_5891_() {
        return f_119571_;
    }

    @Override
    public SoundSource m_8070_() {
        return f_119572_;
    }

    @Override
    public boolean m_7775_() {
        return f_119578_;
    }

    @Override
    public float m_7769_() {
        // Minecraft also scales this by the resolved sound's sampled volume.
        return f_119573_;
    }
}
