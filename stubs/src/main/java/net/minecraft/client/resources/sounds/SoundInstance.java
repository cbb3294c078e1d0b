// Stand-in for Minecraft's SoundInstance: a sound to play with its source, volume, pitch, position and attenuation.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

public interface SoundInstance {
    /** createUnseededRandom() */
    static RandomSource m_235150_() {
        return RandomSource.m_216327_();
    }

    /** getLocation() */
    ResourceLocation m_7904_();

    /** getSound(): set when the sound manager plays it. */
    Sound m_5891_();

    /** getSource() */
    SoundSource m_8070_();

    /** isLooping() */
    boolean m_7775_();

    /** getVolume() */
    float m_7769_();

    /** canStartSilent() */
    default boolean m_7784_() {
        return false;
    }

    enum Attenuation {
        NONE, LINEAR
    }
}
