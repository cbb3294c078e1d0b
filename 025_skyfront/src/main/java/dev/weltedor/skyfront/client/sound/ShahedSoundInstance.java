/*
 * Drives a looping, position-following engine sound for one ShahedEntity, updating volume and
 * pitch every client tick. Volume comes from the distance to ClientViewpoint.position(), scaled by
 * a short fade counter. Pitch starts from a Doppler term based on the change in distance between
 * ticks. A smoothed offset for falling, low-health or launch states is then added. The sound stops
 * when the entity is removed or there is no local player.
 */
package dev.weltedor.skyfront.client.sound;

import dev.weltedor.skyfront.client.ClientViewpoint;
import dev.weltedor.skyfront.entity.ShahedEntity;
import dev.weltedor.skyfront.sound.ModSounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

@OnlyIn(Dist.CLIENT)
public class ShahedSoundInstance extends AbstractTickableSoundInstance {

    private final Minecraft client;
    private final ShahedEntity entity;
    private double lastDistance;
    /**
     * Ranges 0 to 5 and multiplies volume as fade/5, so a new sound fades in over five ticks.
     */
    private int fade = 0;
    private boolean die = false;
    private int soundTick = 0;
    private float damagePitchOffset = 0f;


    public ShahedSoundInstance(ShahedEntity entity) {
        super((SoundEvent) ModSounds.SHAHED_ENGINE.get(), SoundSource.AMBIENT, entity.m_9236_().m_213780_());
        this.client = Minecraft.m_91087_();
        this.entity = entity;

        this.f_119578_ = true; // repeat
        this.f_119579_ = 0; // delay
        this.f_119573_ = 0f; // volume
        this.f_119574_ = 1f; // pitch
        this.f_119580_ = SoundInstance.Attenuation.NONE;
    }

    @Override
    public void m_7788_() {
        LocalPlayer player = client.f_91074_;

        // This stop is immediate and skips the fade-out used by the die path.
        if (this.entity.m_213877_() || player == null) {
            this.m_119609_();
            return;
        }

        // Once die is set, fade counts down one per tick and the sound stops the tick after it
        // reaches zero.
        if(die) {
            if(this.fade>0) this.fade--;
            else if(this.fade==0) {
                this.m_119609_();
                return;
            }
        } else {
            if(this.fade<5) this.fade++;
        }

        double distanceToPlayer = this.entity.m_20182_().m_82554_(ClientViewpoint.position());

        // Громкость по дистанции
        float maxDistance = 150.0F;
        // линейный спад до 0 на 150 блоков
        float distanceFactor = Math.max(0.0F, 1.0F - (float) (distanceToPlayer / maxDistance));

        // Example: at 75 blocks the factor is 0.5, giving volume 0.25 at full fade; at 150 blocks
        // or more it is 0.
        float baseVolume = 1.0F;
        // квадрат коэффициента (быстрое затухание у больших расстояний)
        this.f_119573_ = baseVolume * (distanceFactor * distanceFactor) * (fade / 5f);


        this.f_119575_ = this.entity.m_20185_();
        this.f_119576_ = this.entity.m_20186_();
        this.f_119577_ = this.entity.m_20189_();

        // Doppler: pitch rises while approaching, drops while receding
        if(player.m_20202_()!=this.entity) {
            double distance = this.entity.m_20182_().m_82546_(ClientViewpoint.position()).m_82553_();
            // atan bounds the shift to about ±0.25; closing 1 block per tick gives 1 +
            // 0.16·atan(1) ≈ 1.126. On the first tick lastDistance is still 0, so pitch starts
            // near 0.75.
            this.f_119574_ = 1.0F + (float)(0.16 * Math.atan(this.lastDistance - distance));
            this.lastDistance = distance;
        } else {
            // Zeroing lastDistance makes the first Doppler tick after this branch dip low in
            // pitch.
            this.lastDistance = 0d;
            this.f_119574_ = 1f;
        }

        // Extra pitch offset depending on falling, damage or launch state
        soundTick++;
        float targetScale = 0f;
        int ls = this.entity.getLaunchState();

        if (this.entity.getIsFalling()) {
            // Falling: raised, wobbling pitch and louder volume
            targetScale = 0.35f + (float)Math.sin(soundTick * 0.45) * 0.03f;
            // The falling branch takes priority; the boosted volume is capped at 1.
            this.f_119573_ = Math.min(1.0F, this.f_119573_ * 1.3F);
        } else if(this.entity.getHealthFraction()<=0.25f) {
            // Damage detune (health <= 25%)
            targetScale = (float)Math.sin(soundTick * 0.06) * 0.05f;
        } else if (ls == 2 || ls == 3 || ls == 4) {
            // Launch states: low pitch rising towards normal as speed grows
            float throttle = (float) Math.min(this.entity.m_20184_().m_82553_() / 1.5, 1.0);
            // Example: at speed 0 throttle is floored to 0.25, giving targetScale -0.3 and volume
            // ×0.475; at speed 1.5 or more both effects vanish.
            targetScale = -0.4f * (1f - Math.max(0.25f, throttle));

            // Spool volume on launch
            this.f_119573_ = this.f_119573_ * (0.3f + 0.7f * Math.max(0.25f, throttle));
        }
        // Smooth ramp to prevent abrupt pitch jumps
        this.damagePitchOffset += (targetScale - this.damagePitchOffset) * 0.05f;
        // The offset closes 5% of its gap to targetScale per tick and is added on top of the
        // Doppler pitch before clamping to 0.5–2.0.
        this.f_119574_ = this.f_119574_ + this.damagePitchOffset;
        this.f_119574_ = Math.max(0.5f, Math.min(2.0f, this.f_119574_));
    }

}
