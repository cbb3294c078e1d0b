package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.registry.DroneSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Looping propulsion sound attached to a {@link DroneEntity}; it follows the drone and
 * stops once the drone is removed.
 */
public class DroneSoundInstance extends AbstractTickableSoundInstance {
	private static final float IDLE_VOLUME = 0.32F;
	private static final float MAX_VOLUME = 0.55F;
	private static final float VOLUME_STEP = 0.05F;
	private static final float IDLE_PITCH = 0.92F;
	private static final float MAX_PITCH = 1.08F;
	/** Pitch the props wind down to when not airborne. */
	private static final float SPIN_DOWN_PITCH = 0.55F;
	/** Base pitch of a wrecked drone, around which it wobbles. */
	private static final float WRECKED_PITCH = 0.42F;
	private static final float PITCH_STEP = 0.035F;
	private final DroneEntity drone;
	private float targetVolume;
	/** Phase of the wrecked drone's pitch wobble. */
	private float wreckWobble;

	public DroneSoundInstance(final DroneEntity drone) {
		super((SoundEvent) DroneSounds.DRONE_LOOP.get(), SoundSource.NEUTRAL, SoundInstance.m_235150_());
		this.drone = drone;
		this.f_119578_ = true;
		this.f_119579_ = 0;
		// Volume starts at zero and ramps by VOLUME_STEP per tick, so the loop fades in. Reaching
		// IDLE_VOLUME takes 7 ticks.
		this.f_119573_ = 0.0F;
		this.f_119574_ = IDLE_PITCH;
		this.f_119575_ = drone.m_20185_();
		this.f_119576_ = drone.m_20186_();
		this.f_119577_ = drone.m_20189_();
	}

	@Override
	public boolean m_7784_() {
		return true;
	}

	@Override
	public void m_7788_() {
		final boolean airborne = !this.drone.m_213877_() && !this.drone.isGrounded();

		// After removal the sound stays at the drone's last position while it fades.
		if (!this.drone.m_213877_()) {
			this.f_119575_ = this.drone.m_20185_();
			this.f_119576_ = this.drone.m_20186_();
			this.f_119577_ = this.drone.m_20189_();
		}

		if (this.drone.isWrecked()) {
			// A wrecked drone plays a low, wobbling pitch at full volume.
			this.wreckWobble += 0.5F;
			final float groan = Mth.m_14031_(this.wreckWobble) * 0.12F;
			this.targetVolume = MAX_VOLUME;
			this.f_119574_ = approach(this.f_119574_, WRECKED_PITCH + groan, PITCH_STEP * 3.0F);
			this.f_119573_ = approach(this.f_119573_, this.targetVolume, VOLUME_STEP);
			// A wrecked drone stops at full volume as soon as it is removed, without fading out.
			if (this.drone.m_213877_()) {
				this.m_119609_();
			}
			return;
		}

		if (airborne) {
			final float speed = (float) this.drone.m_20184_().m_82553_();
			// Load grows with speed and reaches its cap at 0.9 blocks per tick.
			final float load = Mth.m_14036_(speed / 0.9F, 0.0F, 1.0F);
			// A charged drone revs louder and higher.
			final float maxVolume = this.drone.getCharge() > 0.0F ? MAX_VOLUME : IDLE_VOLUME;
			final float maxPitch = this.drone.getCharge() > 0.0F ? MAX_PITCH : IDLE_PITCH;
			this.targetVolume = Mth.m_14179_(load, IDLE_VOLUME, maxVolume);
			this.f_119574_ = approach(this.f_119574_, Mth.m_14179_(load, IDLE_PITCH, maxPitch), PITCH_STEP);
		} else {
			// Grounded or removed: fade out while the pitch winds down.
			this.targetVolume = 0.0F;
			this.f_119574_ = approach(this.f_119574_, SPIN_DOWN_PITCH, PITCH_STEP);
		}

		this.f_119573_ = approach(this.f_119573_, this.targetVolume, VOLUME_STEP);
		// After removal the sound stops only once the fade has reached near-silence.
		if (this.drone.m_213877_() && this.f_119573_ <= 0.001F) {
			this.m_119609_();
		}
	}

	/**
	 * Moves value toward goal by at most step and never overshoots it.
	 */
	private static float approach(final float value, final float goal, final float step) {
		if (value < goal) {
			return Math.min(value + step, goal);
		}
		return Math.max(value - step, goal);
	}
}
