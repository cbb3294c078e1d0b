package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.FpvDroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;
import dev.weltedor.skyfront.drone.entity.MolniyaDroneEntity;
import dev.weltedor.skyfront.drone.registry.DroneSounds;

import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;

/**
 * Looping motor sound that follows a drone: volume and pitch climb with the drone's speed, from a
 * quiet idle at rest up to full volume at top speed.
 */
public class InterceptorSoundInstance extends AbstractTickableSoundInstance {

	private static final float IDLE_VOLUME = 0.5F;
	private static final float MAX_VOLUME = 1.0F;
	private static final float IDLE_PITCH = 1.0F;
	private static final float MAX_PITCH = 1.75F;
	private static final float VOLUME_STEP = 0.06F;
	private static final float PITCH_STEP = 0.05F;
	private static final float DISARM_STEP = 0.12F;
	private final DroneEntity drone;

	public InterceptorSoundInstance(DroneEntity drone) {
		super(loopFor(drone), SoundSource.NEUTRAL, SoundInstance.m_235150_());
		this.drone = drone;
		this.f_119578_ = true;       // loop
		this.f_119579_ = 0;
		this.f_119573_ = 0.0F;        // start silent and swell in
		this.f_119574_ = IDLE_PITCH;
		this.f_119575_ = drone.m_20185_();
		this.f_119576_ = drone.m_20186_();
		this.f_119577_ = drone.m_20189_();
	}

	/** Each airframe has its own loop; the interceptor loop is the default. */
	private static SoundEvent loopFor(DroneEntity drone) {
		if (drone instanceof FpvDroneEntity) {
			return DroneSounds.FPV_LOOP.get();
		}
		if (drone instanceof MolniyaDroneEntity) {
			return DroneSounds.MOLNIYA_LOOP.get();
		}
		return DroneSounds.INTERCEPTOR_LOOP.get();
	}

	@Override
	public boolean m_7784_() {
		return true;
	}

	@Override
	public void m_7788_() {
		// Follow the drone while it is still in the world.
		if (!drone.m_213877_()) {
			f_119575_ = drone.m_20185_();
			f_119576_ = drone.m_20186_();
			f_119577_ = drone.m_20189_();
		}
		// Dead motors: fade out, settle the pitch, and stop once the drone is removed and silent.
		if (drone.motorsDead()) {
			// DISARM_STEP is twice VOLUME_STEP, so a fade from full volume ends in about 9 ticks.
			f_119573_ = approach(f_119573_, 0.0F, DISARM_STEP);
			f_119574_ = approach(f_119574_, IDLE_PITCH, DISARM_STEP);
			// The sound stops only once the drone is gone and the fade has reached near silence.
			if (drone.m_213877_() && f_119573_ <= 0.001F) {
				m_119609_();
			}
			return;
		}
		// A floor of 1 keeps the division below defined when the top speed is 0 or negative.
		double topKmh = Math.max(1.0, drone instanceof InterceptorDroneEntity interceptor ? interceptor.topSpeedKmh()
				: SkyfrontConfig.INTERCEPTOR_TOP_SPEED.get());
		double speedKmh = drone.m_20184_().m_82553_() * 72.0;
		// The intensity is kept between 0 and 1; at or above top speed the sound sits at the upper
		// targets.
		float intensity = (float) Mth.m_14008_(speedKmh / topKmh, 0.0, 1.0);
		// The value moves toward its target by at most one step per tick: 0.5 toward 1.0 goes to
		// 0.56.
		f_119573_ = approach(f_119573_, Mth.m_14179_(intensity, IDLE_VOLUME, MAX_VOLUME), VOLUME_STEP);
		f_119574_ = approach(f_119574_, Mth.m_14179_(intensity, IDLE_PITCH, MAX_PITCH), PITCH_STEP);
	}

	/**
	 * This never overshoots the goal, and a value already equal to the goal is returned unchanged.
	 */
	private static float approach(float value, float goal, float step) {
		if (value < goal) {
			return Math.min(value + step, goal);
		}
		return Math.max(value - step, goal);
	}
}
