package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.DroneFlightState;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;
import dev.weltedor.skyfront.drone.entity.PilotInput;

import java.util.Arrays;

import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;

/**
 * Client-side prediction and server reconciliation for the piloted drone. Keeps a
 * 128-slot ring indexed by input sequence: each {@code step()} flies the pilot step
 * locally from the last flown state, renders it under a decaying error offset and
 * records the resulting state. When an authoritative state arrives that disagrees
 * with the prediction, the un-acked inputs are replayed from it and the difference
 * is folded into the offset so the rendered position stays continuous.
 */
final class DronePrediction {

	private static final int HISTORY = 128;
	/**
	 * Slots are picked with seq & MASK, which only covers every slot while HISTORY is a power of
	 * two. For example, seq 130 maps to slot 2, and negative sequences also land in 0..127.
	 */
	private static final int MASK = HISTORY - 1;

	/** Share of the position offset kept on each step. */
	private static final double OFFSET_KEEP = 0.7;

	/** How far the attitude residual ({@code turn}) is pulled back to identity on each step. */
	private static final float TURN_BLEED = 0.3f;

	/** An accumulated position offset longer than this is dropped instead of smoothed. */
	private static final double SNAP_DISTANCE = 8.0;
	/** An attitude residual larger than this angle (90 degrees) is dropped instead of smoothed. */
	private static final float SNAP_ANGLE = (float) Math.toRadians(90.0);

	/** Below this length the position offset snaps to exactly zero. */
	private static final double OFFSET_FLOOR = 1.0e-4;

	/**
	 * Each slot is tagged with the sequence it holds. A slot is read only when its tag equals the
	 * sequence asked for, so an entry that has been overwritten reads as missing.
	 * Integer.MIN_VALUE marks an empty slot.
	 */
	private final int[] seqs = new int[HISTORY];
	private final PilotInput[] inputs = new PilotInput[HISTORY];
	private final DroneFlightState[] states = new DroneFlightState[HISTORY];
	private int newestSeq = Integer.MIN_VALUE;

	/** The locally-flown (uncorrected) drone position; null until the first step. */
	@Nullable
	private Vec3 flown;
	/** Decaying offset from {@link #flown} to the rendered position. */
	private Vec3 offset = Vec3.f_82478_;
	/** Attitude correction still pending decay (see {@link #TURN_BLEED}). */
	private final Quaternionf turn = new Quaternionf();
	/** Angles after the last predicted step; restored before the next one while on the sticks. */
	private float flownYaw, flownPitch;
	private boolean flownAngles;

	/** A received authoritative pilot state, applied and replayed on the next step(). */
	@Nullable
	private DroneFlightState pendingState;
	private int pendingAck;
	private boolean forceResync;

	/** Number of corrections applied — a prediction-accuracy diagnostic. */
	private int corrections;

	DronePrediction() {
		// States are allocated once and filled in place by captureFlightState. reset() leaves them
		// alone because clearing the seqs tags is enough to invalidate them.
		for (int i = 0; i < HISTORY; i++) {
			states[i] = new DroneFlightState();
		}
		reset();
	}

	/** Clear all history and accumulated correction. */
	void reset() {
		Arrays.fill(seqs, Integer.MIN_VALUE);
		Arrays.fill(inputs, null);
		newestSeq = Integer.MIN_VALUE;
		flown = null;
		offset = Vec3.f_82478_;
		turn.identity();
		flownAngles = false;
		pendingState = null;
		forceResync = false;
		corrections = 0;
	}

	int corrections() {
		return corrections;
	}

	/** Receive an authoritative pilot-state packet, applied on the next {@link #step}. */
	void acceptServerState(int ackSeq, DroneFlightState state) {
		this.pendingAck = ackSeq;
		this.pendingState = state;
	}

	/**
	 * Force the next reconcile to apply the server state and replay, even if it matches
	 * the predicted state for the acknowledged sequence.
	 */
	void forceResync() {
		this.forceResync = true;
	}

	/**
	 * Predict one client flight step. {@code input} is the current pilot input;
	 * {@code drone} is the synced entity, moved to the flown state, stepped, then
	 * placed at the flown position plus the smoothed render offset.
	 */
	void step(DroneEntity drone, PilotInput input) {
		final Vec3 shownBefore = drone.m_20182_();
		final float shownYaw = drone.m_146908_();
		final float shownPitch = drone.m_146909_();
		final float shownYawO = drone.f_19859_;
		final float shownPitchO = drone.f_19860_;
		// The first step anchors the flown position at whatever is currently shown.
		if (this.flown == null) {
			this.flown = shownBefore;
		}

		// On the sticks the airframe integrates from the last predicted angles, not the shown ones.
		final boolean sticks = drone instanceof InterceptorDroneEntity && drone.flownOnSticks();
		// Restore the predicted angles before reconcile(), so a rewind and replay start from the
		// airframe's own attitude and not from the smoothed one on screen.
		if (sticks && this.flownAngles) {
			drone.m_146922_(this.flownYaw);
			drone.m_146926_(this.flownPitch);
		}
		reconcile(drone);
		// Continue from the uncorrected flown position, not the rendered one.
		drone.m_6034_(this.flown.f_82479_, this.flown.f_82480_, this.flown.f_82481_);
		drone.flyPilotStep(input);
		drone.notePredictedImpact();
		record(drone, input);
		this.flown = drone.m_20182_();
		this.flownYaw = drone.m_146908_();
		this.flownPitch = drone.m_146909_();
		this.flownAngles = true;

		// The offset decays geometrically. A 1.0 block offset becomes 0.7, then 0.49, and drops
		// under OFFSET_FLOOR after 26 steps (0.7^26 ≈ 9.4e-5).
		this.offset = this.offset.m_82490_(OFFSET_KEEP);
		// Squared lengths are compared, so no square root is taken.
		if (this.offset.m_82556_() < OFFSET_FLOOR * OFFSET_FLOOR) {
			this.offset = Vec3.f_82478_;
		}
		// The attitude residual decays toward identity.
		this.turn.slerp(new Quaternionf(), TURN_BLEED).normalize();
		final Vec3 shown = this.flown.m_82549_(this.offset);
		drone.m_6034_(shown.f_82479_, shown.f_82480_, shown.f_82481_);
		// Interpolate from the position shown before this step.
		drone.f_19854_ = shownBefore.f_82479_;
		drone.f_19855_ = shownBefore.f_82480_;
		drone.f_19856_ = shownBefore.f_82481_;
		if (sticks) {
			((InterceptorDroneEntity) drone).presentPredictedAttitude(this.turn, shownYaw, shownPitch);
		} else {
			// Off the sticks the shown angles are put back unchanged, so prediction never alters
			// the displayed yaw and pitch.
			drone.m_146922_(shownYaw);
			drone.m_146926_(shownPitch);
			drone.f_19859_ = shownYawO;
			drone.f_19860_ = shownPitchO;
		}
	}

	private void record(DroneEntity drone, PilotInput input) {
		final int slot = input.seq() & MASK;
		this.seqs[slot] = input.seq();
		this.inputs[slot] = input;
		drone.captureFlightState(this.states[slot]);
		this.newestSeq = input.seq();
	}

	@Nullable
	private DroneFlightState predictedFor(int seq) {
		final int slot = seq & MASK;
		return this.seqs[slot] == seq ? this.states[slot] : null;
	}

	@Nullable
	private PilotInput inputFor(int seq) {
		final int slot = seq & MASK;
		return this.seqs[slot] == seq ? this.inputs[slot] : null;
	}

	private void reconcile(DroneEntity drone) {
		final DroneFlightState server = this.pendingState;
		if (server == null) {
			return; // no new authoritative state — keep flying from `flown`
		}
		this.pendingState = null;
		final int ack = this.pendingAck;
		final DroneFlightState predicted = predictedFor(ack);
		// A replay happens on a forced resync, on a mismatch, or when the acked slot is gone
		// (never recorded or overwritten).
		if (!this.forceResync && predicted != null && predicted.matches(server)) {
			return; // prediction matched — continuing from flown is exact, skip the replay
		}
		this.forceResync = false;
		this.corrections++;

		final Vec3 flownBefore = this.flown;
		// The airframe's attitude before the rewind, to turn the correction into a residual.
		final Quaternionf attitudeBefore = drone instanceof InterceptorDroneEntity airframe
			? new Quaternionf(airframe.flightAttitude())
			: null;
		// Rewind to the authoritative state, then re-fly the un-acked inputs from it.
		drone.restoreFlightState(server);
		if (predicted != null) {
			// The acked slot takes the server state, so a later comparison for this sequence is
			// made against corrected history.
			predicted.copyFrom(server);
		}
		// The finally block clears the replay flag even if a replayed step throws.
		drone.setReplaying(true);
		try {
			if (this.newestSeq != Integer.MIN_VALUE) {
				// The replay starts after the ack but no earlier than the oldest sequence the ring
				// can still hold. For example, newest 300 with ack 100 gives from = max(101, 173)
				// = 173. Slots without a matching input are skipped.
				final int from = Math.max(ack + 1, this.newestSeq - HISTORY + 1);
				for (int s = from; s <= this.newestSeq; s++) {
					final PilotInput in = inputFor(s);
					if (in != null) {
						drone.flyPilotStep(in);
						// Replayed states overwrite the recorded ones, so later acks compare
						// against the corrected timeline.
						drone.captureFlightState(this.states[s & MASK]);
					}
				}
			}
		} finally {
			drone.setReplaying(false);
		}
		this.flown = drone.m_20182_();
		// Fold the position correction into the offset so the render glides instead of snapping.
		if (flownBefore != null) {
			// Adding flownBefore − flown leaves flown + offset exactly where it was, so the
			// correction appears only as decay over the following steps.
			this.offset = this.offset.m_82549_(flownBefore.m_82546_(this.flown));
			// Too large to smooth: re-anchor instead.
			if (this.offset.m_82556_() > SNAP_DISTANCE * SNAP_DISTANCE) {
				this.offset = Vec3.f_82478_;
			}
		}

		// Same for attitude: accumulate the rotation from the corrected attitude to the old one.
		if (attitudeBefore != null && drone instanceof InterceptorDroneEntity airframe) {
			final Quaternionf after = new Quaternionf(airframe.flightAttitude()).conjugate();
			// turn becomes turn · before · after⁻¹, so the pending rotation still leads from the
			// corrected attitude back to the one that was shown.
			this.turn.mul(attitudeBefore).mul(after).normalize();
			// A unit quaternion turns by 2·acos(|w|). The abs picks the shorter rotation, and
			// min(1, …) keeps rounding from pushing acos past its domain.
			if (2.0f * (float) Math.acos(Math.min(1.0f, Math.abs(this.turn.w))) > SNAP_ANGLE) {
				this.turn.identity(); // past a quarter turn: no residual to show
			}
		}
	}
}
