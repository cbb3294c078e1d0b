package de.calvalor.absoluteafkcinema.client;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.AbsoluteAfkCinemaConfig;

import java.util.Objects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/**
 * Background music while the cinema runs; a new track starts after a short gap once one ends.
 */
public final class CinemaMusic {

    public static final SoundEvent EVENT = SoundEvent.m_262824_(
            Objects.requireNonNull(ResourceLocation.m_135820_("absoluteafkcinema:music.cinema")));

    /** Fade in when a track starts, fade out instead of a hard cut when the cinema stops. */
    private static final int FADE_IN_TICKS = 60;
    private static final int FADE_OUT_TICKS = 25;
    /** Silence between two tracks. */
    private static final int GAP_TICKS = 80;

    private Track current;
    private int gap;

    public void tick() {
        if (!AbsoluteAfkCinemaConfig.INSTANCE.music.get()) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();

        // Logs the sound engine's view of the track shortly after it starts.
        if (current != null && current.age == 45) {
            AbsoluteAfkCinema.LOGGER.debug("Soundtrack {} after 45 ticks: active={}, volume={}",
                    current.m_5891_() != null ? current.m_5891_().m_119787_() : "?",
                    mc.m_91106_().m_120403_(current), current.m_7769_());
        }

        // The age check keeps a just-queued track that is not yet reported as playing from being
        // counted as ended.
        if (current != null && current.settled()
                && !mc.m_91106_().m_120403_(current)
                && !current.m_7801_()) {
            // The track ended on its own.
            current = null;
            gap = GAP_TICKS;
        }
        if (current == null) {
            // Post-decrement: with gap 80, 80 ticks are skipped and the new track starts on the
            // 81st.
            if (gap-- > 0) {
                return;
            }
            current = new Track();
            mc.m_91106_().m_120367_(current);
        }
    }

    public void start() {
        Minecraft mc = Minecraft.m_91087_();
        if (!AbsoluteAfkCinemaConfig.INSTANCE.music.get()) {
            return;
        }
        mc.m_91397_().m_120186_();
        current = new Track();
        gap = 0;
        mc.m_91106_().m_120367_(current);
    }

    /**
     * The fading track is dropped here, so it finishes its fade on its own and tick never sees it
     * again.
     */
    public void stop() {
        if (current != null) {
            current.fadeOut();
        }
        current = null;
        gap = 0;
    }

    private static final class Track extends AbstractTickableSoundInstance {

        /** Ticks this track has played. */
        int age;
        private int fadeOut = -1;
        private float fadeFrom;

        Track() {
            super(EVENT, SoundSource.MUSIC, RandomSource.m_216327_());
            // Not looping; relative to the listener with no attenuation.
            f_119578_ = false;
            f_119579_ = 0;
            f_119582_ = true;
            f_119580_ = SoundInstance.Attenuation.NONE;
            f_119573_ = Math.max(0.01F, AbsoluteAfkCinemaConfig.INSTANCE.musicVolume.get().floatValue() * 0.02F);
        }

        boolean settled() {
            // Half the gap, 40 ticks.
            return age > GAP_TICKS / 2;
        }

        void fadeOut() {
            // Only the first call starts the countdown. Later calls do not restart it.
            if (fadeOut < 0) {
                fadeOut = FADE_OUT_TICKS;
                fadeFrom = f_119573_;
            }
        }

        @Override
        public void m_7788_() {
            float target = AbsoluteAfkCinemaConfig.INSTANCE.musicVolume.get().floatValue();
            age++;
            if (fadeOut >= 0) {
                fadeOut--;
                // Example: starting volume 1.0 with 10 ticks left gives 0.4.
                f_119573_ = fadeFrom * Math.max(0, fadeOut) / FADE_OUT_TICKS;
                if (fadeOut <= 0) {
                    m_119609_();
                }
                return;
            }
            // Linear fade-in over 60 ticks, never below 0.01. Example: age 30 gives half the
            // target.
            f_119573_ = Math.max(0.01F, target * Math.min(1.0F, age / (float) FADE_IN_TICKS));
        }
    }
}
