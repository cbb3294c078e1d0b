package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.drone.entity.DroneEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * INAV-style analog OSD: a heading tape at the top, speed and altitude ladders either side of a
 * fixed aircraft symbol, battery readouts at the bottom left and climb rate, pack voltage and
 * armed time at the bottom right.
 */
public class InavOsd extends AnalogOsd {

	// Glyph indices (OSD font).
	private static final int SYM_SIGNAL = 0x01;
	private static final int SYM_VOLTS = 0x06;
	private static final int SYM_MAH = 0x07;
	private static final int SYM_METRE = 0x0C;
	private static final int SYM_SATELLITE = 0x1F;
	private static final int SYM_POINT_RIGHT = 0x77;     // cap after the speed readout
	private static final int SYM_POINT_LEFT = 0x78;      // cap before the altitude readout
	private static final int SYM_BATTERY_FULL = 0x90;
	private static final int SYM_BATTERY_EMPTY = 0x96;
	private static final int SYM_MAIN_BATTERY = 0x97;
	private static final int SYM_AMPS = 0x9A;
	private static final int SYM_KMH = 0x9E;
	private static final int SYM_MS = 0x9F;              // metres per second

	// Grid: left block starts at col 2, right-aligned text ends at col 28.
	private static final int LEFT_COL = 2;
	private static final int RIGHT_COL = 28;
	private static final int ROW_TOP = 1;
	private static final int ROW_SECOND = 2;
	private static final int ROW_THIRD = 3;
	private static final int ROW_PITCH = 4;
	private static final int ROW_CENTRE = 7;
	private static final int ROW_WARNING = 11;
	private static final int ROW_BOTTOM_1 = 12;
	private static final int ROW_BOTTOM_2 = 13;
	private static final int ROW_BOTTOM_3 = 14;

	// Heading tape: half-width in pixels and scale.
	private static final int TAPE_HALF = 78;             // ±97.5° at 0.8 px/deg
	private static final float TAPE_PX_PER_DEGREE = 0.8F;

	// Speed / altitude ladders: a tick every 6px per 5 units, ±44px.
	private static final int LADDER_HALF = 44;
	private static final float SPEED_LADDER_COL = 7.2F;
	private static final float ALT_LADDER_COL = 23.2F;
	private static final int LADDER_TICK_PX = 6;
	private static final float SPEED_PER_TICK = 5.0F;
	private static final float ALT_PER_TICK = 5.0F;

	private static final long BLINK_MS = 400L;

	/** Flight-mode label shown on the status line. */
	private static final String FLIGHT_MODE = "FBWA";

	/**
	 * pitch and roll are rounded for the P and R readouts, while pitchExact keeps the fraction for
	 * the PIT line.
	 */
	private record Reading(double tripKm, double cellVolts, float heading, int pitch, int roll, double speedKmh,
			double altitudeM, double homeDistanceM, double climbMs, double packVolts, double amps, int mah, float charge,
			int seconds, boolean isArmed, boolean isArmRefused, boolean isArmedFlash, float pitchExact) {}

	private static int tripDroneId = -1;
	private static double tripBlocks;
	@org.jetbrains.annotations.Nullable
	private static Vec3 tripLast;

	@org.jetbrains.annotations.Nullable
	private static Reading lost;

	/** Captures the frozen link-loss snapshot. */
	public static void captureSignalLoss(DroneEntity drone) {
		lost = read(drone, 1.0F);
	}

	public void render(GuiGraphics graphics, DroneEntity drone, float partialTick) {
		setUpFrame(graphics);
		draw(read(drone, partialTick), false);
	}

	public void renderSignalLost(GuiGraphics graphics) {
		// Unlike render, no frame is set up until a snapshot exists.
		if (lost == null) {
			return;
		}
		setUpFrame(graphics);
		draw(lost, true);
	}

	private static Reading read(DroneEntity drone, float partialTick) {
		if (drone.m_19879_() != tripDroneId) {
			tripDroneId = drone.m_19879_();
			tripBlocks = 0.0;
			tripLast = null;
		}
		Vec3 pos = drone.m_20182_();
		if (tripLast != null) {
			double leg = pos.m_82554_(tripLast);
			if (leg < 20.0) {
				tripBlocks += leg;
			}
		}
		// Trip state is shared and restarts when m_19879_ changes. The first read adds nothing,
		// and legs of 20 or more are dropped.
		tripLast = pos;

		Vec3 v = drone.m_20184_();
		float yaw = Mth.m_14091_(drone.m_5675_(partialTick) + 180.0F, 360.0F);
		return new Reading(
				tripBlocks / 1000.0, FpvBattery.cellVolts(), yaw,
				Math.round(drone.bodyPitch(partialTick)), Math.round(drone.bodyRoll(partialTick)),
				v.m_82553_() * 72.0, altitude(drone), homeDistance(drone), v.f_82480_ * 20.0,
				FpvBattery.packVolts(), FpvBattery.amps(), FpvBattery.mahDrawn(drone), drone.getCharge(),
				FpvBattery.armedSeconds(),
				drone.isArmed(), DroneControl.isArmRefused(), DroneControl.isArmedFlash(), drone.bodyPitch(partialTick));
	}

	private void draw(Reading r, boolean signalLost) {
		boolean blinkOn = System.currentTimeMillis() / BLINK_MS % 2L == 0L;

		// Top-left: trip distance and exact pitch.
		text(LEFT_COL, ROW_TOP, String.format(Locale.ROOT, "%.1fKM", r.tripKm()));
		text(LEFT_COL, ROW_PITCH, String.format(Locale.ROOT, "PIT %+.1f", r.pitchExact()));

		// Heading tape with the numeric heading under it.
		drawHeadingTape(r.heading());
		// Rounding can give 360, for example from 359.6, and % 360 turns that into 000.
		centre(ROW_THIRD, String.format(Locale.ROOT, "%03d", Math.round(r.heading()) % 360));

		// Top-right: satellite and signal icons (hidden on link loss), pitch and roll.
		if (!signalLost) {
			rightText(RIGHT_COL, ROW_TOP, glyph(SYM_SATELLITE) + glyph(SYM_SIGNAL));
		}
		rightText(RIGHT_COL, ROW_SECOND, String.format(Locale.ROOT, "%+d P", r.pitch()));
		rightText(RIGHT_COL, ROW_THIRD, String.format(Locale.ROOT, "%+d R", r.roll()));

		// Speed ladder with its readout.
		drawLadder(SPEED_LADDER_COL, (float) (r.speedKmh() / SPEED_PER_TICK), true);
		rightText(7, ROW_CENTRE, String.format(Locale.ROOT, "%03d", Math.round(r.speedKmh())) + glyph(SYM_POINT_RIGHT));
		rightText(6, 8, glyph(SYM_KMH));

		// Altitude ladder with its readout.
		drawLadder(ALT_LADDER_COL, (float) (r.altitudeM() / ALT_PER_TICK), false);
		text(24, ROW_CENTRE, glyph(SYM_POINT_LEFT) + String.format(Locale.ROOT, "%04d", Math.round(r.altitudeM())));
		text(25, 8, glyph(SYM_METRE));

		drawAircraft();

		// Bottom-left: cell voltage (blinks when low), current, battery symbol with drawn mAh.
		boolean lowBat = r.isArmed() && r.cellVolts() < 3.5;
		if (!lowBat || blinkOn || signalLost) {
			text(1, ROW_BOTTOM_1, glyph(SYM_MAIN_BATTERY) + String.format(Locale.ROOT, "%.2f", r.cellVolts()) + glyph(SYM_VOLTS));
		}
		text(LEFT_COL, ROW_BOTTOM_2, String.format(Locale.ROOT, "%.1f", r.amps()) + glyph(SYM_AMPS));
		text(1, ROW_BOTTOM_3, glyph(batterySymbol(r.charge())) + r.mah() + glyph(SYM_MAH));

		// Status line (arm state or flight mode) and blinking battery warnings above it.
		if (signalLost) {
			offsetFromCentre(ROW_WARNING, "RX LOSS", -4.0F);
			centre(ROW_BOTTOM_1, FLIGHT_MODE);
		} else if (!r.isArmed())    {
			centre(ROW_BOTTOM_1, r.isArmRefused() ? "THROTTLE" : "DISARMED");
		} else if (r.isArmedFlash())      {
			centre(ROW_BOTTOM_1, "ARMED");
		} else {
			centre(ROW_BOTTOM_1, FLIGHT_MODE);
			// LAND NOW has priority. In the off phase neither warning shows, because LOW BATTERY
			// also needs blinkOn.
			if (r.cellVolts() < 3.0 && blinkOn) {
				centre(ROW_WARNING, "LAND NOW");
			} else if (lowBat && blinkOn) {
				centre(ROW_WARNING, "LOW BATTERY");
			}
		}

		// Bottom: home distance, climb rate, pack voltage and armed time.
		centre(ROW_BOTTOM_3, Math.round(r.homeDistanceM()) + glyph(SYM_METRE));
		rightText(RIGHT_COL, ROW_BOTTOM_1, String.format(Locale.ROOT, "%+d", Math.round(r.climbMs())) + glyph(SYM_MS));
		rightText(RIGHT_COL, ROW_BOTTOM_2, "U" + String.format(Locale.ROOT, "%.1f", r.packVolts()) + glyph(SYM_VOLTS));
		rightText(RIGHT_COL, ROW_BOTTOM_3, String.format(Locale.ROOT, "%d:%02d", r.seconds() / 60, r.seconds() % 60));
	}

	/**
	 * Heading tape centred at col 15.5: a tick every 5°, longer every 15°, a small pointer above the
	 * centre and the cardinal letters above the ticks.
	 */
	private void drawHeadingTape(float yaw) {
		float cx = colX(15.5F);
		float cy = rowY(2.75F);
		List<int[]> lines = new ArrayList<>();
		// This rounds up to the first multiple of 5 inside the span. For yaw 10 it starts at -85,
		// and the loop ends at 105.
		int first = (int) Math.ceil((yaw - TAPE_HALF / TAPE_PX_PER_DEGREE) / 5.0F) * 5;
		for (int deg = first; deg <= yaw + TAPE_HALF / TAPE_PX_PER_DEGREE; deg += 5) {
			int x = Math.round((deg - yaw) * TAPE_PX_PER_DEGREE);
			// floorMod marks every 15 degrees long for negative values too, so -15 and -30 are
			// long ticks.
			int len = Math.floorMod(deg, 15) == 0 ? 4 : 2;
			lines.add(new int[] {x, 0, x, -len});
		}
		lines.add(new int[] {-2, -12, 2, -12});      // centre pointer
		lines.add(new int[] {-1, -11, 1, -11});
		lines.add(new int[] {0, -10, 0, -10});
		strokes(cx, cy, lines.toArray(new int[0][]));

		// Cardinal labels, only within ±72px of the centre.
		String[] cardinals = {"N", "E", "S", "W"};
		for (int i = 0; i < 4; i++) {
			float delta = Mth.m_14177_(i * 90.0F - yaw);
			// 72 px at 0.8 px per degree hides any letter more than 90 degrees off the heading.
			if (Math.abs(delta) * TAPE_PX_PER_DEGREE > 72.0F) {
				continue;
			}
			float x = cx + (delta * TAPE_PX_PER_DEGREE) * glyphW / 12.0F - glyphW / 2.0F;
			drawString(x, rowY(2.0F) - glyphH * 0.55F, cardinals[i]);
		}
	}

	/**
	 * Scrolling ladder: a vertical line with a tick per unit of {@code value}, longer every other
	 * tick; ticks point right when {@code ledgeRight} is set, left otherwise.
	 */
	private void drawLadder(float col, float value, boolean ledgeRight) {
		float cx = colX(col);
		float cy = rowY(7.5F);
		List<int[]> s = new ArrayList<>();
		s.add(new int[] {0, -LADDER_HALF, 0, LADDER_HALF});
		int base = (int) Math.floor(value);
		float frac = value - base;
		// Only ticks within the ladder's span are drawn.
		int edge = LADDER_HALF / LADDER_TICK_PX;
		for (int i = -edge - 1; i <= edge + 1; i++) {
			// The ticks scroll with the fraction: value 12.5 puts the i = 0 tick at y = 3.
			int y = Math.round((i + frac) * LADDER_TICK_PX);
			if (Math.abs(y) <= LADDER_HALF) {
				// Long and short ticks alternate, keyed to base - i so they stay fixed to the
				// scale as it scrolls.
				int len = Math.floorMod(base - i, 2) == 0 ? 4 : 2;
				s.add(ledgeRight ? new int[] {0, y, len, y} : new int[] {-len, y, 0, y});
			}
		}
		strokes(cx, cy, s.toArray(new int[0][]));
	}

	/** Fixed aircraft symbol at the screen centre. */
	private void drawAircraft() {
		strokes(colX(15.5F), rowY(7.5F), AIRCRAFT);
	}

	private static final int[][] AIRCRAFT = {
			{-1, -4, 1, -4}, {-1, 4, 1, 4}, {-4, -1, -4, 1}, {4, -1, 4, 1},
			{-3, -3, -2, -3}, {2, -3, 3, -3}, {-3, 3, -2, 3}, {2, 3, 3, 3},
			{-3, -2, -3, -2}, {3, -2, 3, -2}, {-3, 2, -3, 2}, {3, 2, 3, 2},
			// vertical mark above the symbol
			{0, -14, 0, -8},
	};

	private static int batterySymbol(float charge) {
		int step = Math.round((1.0F - Mth.m_14036_(charge, 0.0F, 1.0F)) * 6.0F);
		return Mth.m_14045_(SYM_BATTERY_FULL + step, SYM_BATTERY_FULL, SYM_BATTERY_EMPTY);
	}
}
