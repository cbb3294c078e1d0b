package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.drone.entity.DroneEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Betaflight-style analog OSD with GPS readouts: flight time, link mode and altitude on the top row,
 * battery and throttle on the left, trip, speed and satellites on the right, an artificial horizon,
 * a home arrow with distance, coordinates at the bottom left and RSSI / link quality at the bottom right.
 */
public class GpsBetaflightOsd extends AnalogOsd {

	// Glyph indices (Betaflight OSD font).
	private static final int SYM_RSSI = 0x01;
	private static final int SYM_THROTTLE = 0x04;
	private static final int SYM_VOLTS = 0x06;             // voltage unit
	private static final int SYM_MAH = 0x07;
	private static final int SYM_METRE = 0x0C;             // metre unit
	private static final int SYM_HOME = 0x11;
	private static final int SYM_SAT_LEFT = 0x1E;          // satellite icon (left part)
	private static final int SYM_SAT_RIGHT = 0x1F;         // satellite icon (right part)
	private static final int SYM_ARROW_SOUTH = 0x60;       // first of the 16 direction arrows
	private static final int SYM_AH_CENTER_LINE = 0x72;
	private static final int SYM_AH_CENTER = 0x73;         // aim point
	private static final int SYM_AH_CENTER_LINE_RIGHT = 0x74;
	private static final int SYM_SPEED = 0x7B;
	private static final int SYM_TRIP = 0x7D;              // odometer glyph
	private static final int SYM_ALTITUDE = 0x7F;
	private static final int SYM_LAT = 0x89;
	private static final int SYM_BATTERY_FULL = 0x90;      // battery bar-chart, full..empty (0x90-0x96)
	private static final int SYM_BATTERY_EMPTY = 0x96;
	private static final int SYM_LON = 0x98;
	private static final int SYM_AMPS = 0x9A;
	private static final int SYM_FLY_TIME = 0x9C;          // armed-time glyph
	private static final int SYM_KMH = 0x9E;

	// Grid: left block starts at col 0, right-aligned text ends at col 30.
	private static final int LEFT_COL = 0;
	private static final int RIGHT_COL = 30;
	private static final int ROW_1 = 0, ROW_2 = 1, ROW_3 = 2, ROW_4 = 3, ROW_5 = 4;
	private static final int ROW_HORIZON = 8;                // artificial-horizon row
	private static final int ROW_HOME = 11;                  // home arrow and distance row
	private static final int ROW_LOSS = 12;
	private static final int ROW_LAT = 14;
	private static final int ROW_LON = 15;
	private static final float WARNING_OFFSET = 2.0F;

	// Link mode shown at the top centre.
	private static final String LINK_MODE = "R:2:200:P";
	private static final int LQ_MODE = 2;
	// RSSI and link quality are derived from the distance to the controller.
	private static final int RSSI_BEST = -30;
	private static final int RSSI_WORST = -130;
	private static final int RSSI_WARN = -100;
	private static final int LQ_WARN = 25;

	// Metres per degree used to turn block coordinates into latitude / longitude.
	private static final double METRES_PER_DEGREE = 111_320.0;
	private static final long BLINK_MS = 400L;

	private record Reading(int seconds, double cellVolts, float charge, int mah, double amps,
						   int throttle, double altitudeM, double tripM, double speedKmh, int satellites,
						   float pitch, float roll, int homeArrow, double homeDistanceM,
						   double latitude, double longitude, int rssiDbm, int linkQuality,
						   boolean isArmed, boolean isArmRefused, boolean isArmedFlash) {}

	private static int tripDroneId = -1;
	private static double tripM;
	@org.jetbrains.annotations.Nullable
	private static Vec3 tripLast;

	/** Last good {@link Reading}, frozen for the signal-loss screen. */
	@org.jetbrains.annotations.Nullable
	private static Reading lost;

	/** Captures the frozen link-loss snapshot. */
	public static void captureSignalLoss(DroneEntity drone) {
		// partialTick is fixed at 1.0F, so the frozen pitch, roll and yaw come from the end of the
		// tick rather than a frame in between.
		lost = read(drone, 1.0F);
	}

	public void render(GuiGraphics graphics, DroneEntity drone, float partialTick) {
		// Both render paths call read, which also advances the shared trip odometer, so every
		// rendered frame and every capture counts a leg.
		setUpFrame(graphics);
		draw(read(drone, partialTick), false);
	}

	public void renderSignalLost(GuiGraphics graphics) {
		setUpFrame(graphics);
		// Before any capture the frame is still set up, but nothing is drawn on it.
		if (lost != null) {
			draw(lost, true);
		}
	}

	/**
	 * Trip state is static, so every instance shares one odometer; it restarts whenever m_19879_
	 * differs from the last drone read.
	 */
	private static Reading read(DroneEntity drone, float partialTick) {
		// --- Trip odometer: reset for a new drone, ignore jumps of 20 blocks or more. ---
		if (drone.m_19879_() != tripDroneId) {
			tripDroneId = drone.m_19879_();
			tripM = 0.0;
			tripLast = null;
		}
		Vec3 pos = drone.m_20182_();
		// The first read for a drone only records the position, so it adds no distance.
		if (tripLast != null) {
			double leg = pos.m_82554_(tripLast);
			// Legs of 20 or more are dropped entirely, not clipped, so a jump adds nothing to the
			// trip.
			if (leg < 20.0) {
				tripM += leg;
			}
		}
		tripLast = pos;

		// --- Home arrow: relative bearing to home, on 16 facings. ---
		float yaw = Mth.m_14091_(drone.m_5675_(partialTick) + 180.0F, 360.0F);
		double bearing = homeBearing(drone);
		// floorMod keeps the facing in 0..15 when the difference is negative; for example, -45 /
		// 22.5 = -2 gives 14.
		int relative = Math.floorMod(Math.round((float) (bearing - yaw) / 22.5F), 16);
		// This flips and rotates the facing into the arrow glyphs: relative 0 gives 0x68, relative
		// 4 gives 0x64 and relative 8 gives 0x60.
		int homeArrow = SYM_ARROW_SOUTH + ((16 - relative + 8) % 16);

		// --- Link quality from range to the controller. ---
		Minecraft mc = Minecraft.m_91087_();
		// With no f_91074_ the reach is 0, which reads as full signal.
		double reach = mc.f_91074_ == null ? 0.0 : Mth.m_14008_(mc.f_91074_.m_20270_(drone) / DroneControl.controlRange(), 0.0, 1.0);
		// This is linear in reach: 0 gives -30, 0.5 gives -80 and 1 gives -130. The RSSI warning
		// at -100 therefore starts past 0.7 of the range.
		int rssi = (int) Math.round(RSSI_BEST + (RSSI_WORST - RSSI_BEST) * reach);
		// Link quality runs from 100 down to 0 over the same reach; 0.5 gives 50. Its warning at
		// 25 starts past 0.75.
		int lq = (int) Math.round(100.0 * (1.0 - reach));

		// --- Satellite count: a slow wander that differs per drone. ---
		long cycle = System.currentTimeMillis() / 20_000L + drone.m_19879_();
		// The count stays in the range 12 to 16.
		int sats = 12 + Math.floorMod(drone.m_19879_(), 3) + (int) Math.floorMod(cycle, 3L);

		return new Reading(FpvBattery.armedSeconds(), FpvBattery.cellVolts(), drone.getCharge(), FpvBattery.mahDrawn(drone), FpvBattery.amps(),
				Math.round(drone.throttleStick() * 100.0F), altitude(drone), tripM, drone.m_20184_().m_82553_() * 72.0,
				sats, drone.bodyPitch(partialTick), drone.bodyRoll(partialTick),
				homeArrow, homeDistance(drone), -drone.m_20189_() / METRES_PER_DEGREE, drone.m_20185_() / METRES_PER_DEGREE,
				rssi, lq, drone.isArmed(), DroneControl.isArmRefused(), DroneControl.isArmedFlash());
	}

	private void draw(Reading r, boolean signalLost) {
		// Blink phase toggles every BLINK_MS.
		boolean blinkOn = System.currentTimeMillis() / BLINK_MS % 2L == 0L;
		// Only an armed drone can be flagged low, so a disarmed pack never blinks.
		boolean lowBat = r.isArmed() && r.cellVolts() < 3.5;

		// Top row: armed time (left), link mode (centre), altitude (right).
		text(LEFT_COL, ROW_1, glyph(SYM_FLY_TIME) + String.format(Locale.ROOT, "%02d:%02d", r.seconds() / 60, r.seconds() % 60));
		centre(ROW_1, "R:2:200:P");
		rightText(RIGHT_COL, ROW_1, glyph(SYM_ALTITUDE) + String.format(Locale.ROOT, "%.1f", r.altitudeM()) + glyph(SYM_METRE));

		// Left column, rows 2-5: the voltage line blinks on low voltage.
		if (!lowBat || blinkOn || signalLost) {
			text(LEFT_COL, ROW_2, glyph(batterySymbol(r.charge())) + String.format(Locale.ROOT, "%.2f", r.cellVolts()) + glyph(SYM_VOLTS));
		}
		text(LEFT_COL, ROW_3, r.mah() + glyph(SYM_MAH));
		text(LEFT_COL, ROW_4, String.format(Locale.ROOT, "%.2f", r.amps()) + glyph(SYM_AMPS));
		text(LEFT_COL, ROW_5, glyph(SYM_THROTTLE) + String.format(Locale.ROOT, "%3d", r.throttle()));

		// Right column.
		rightText(RIGHT_COL, ROW_2, glyph(SYM_TRIP) + Math.round(r.tripM()) + glyph(SYM_METRE));
		rightText(RIGHT_COL, ROW_3, glyph(SYM_SPEED) + String.format(Locale.ROOT, "%3d", Math.round(r.speedKmh())) + glyph(SYM_KMH));
		rightText(RIGHT_COL, ROW_4, glyph(SYM_SAT_LEFT) + glyph(SYM_SAT_RIGHT) + r.satellites());

		// Artificial horizon, then the three centre glyphs.
		drawHorizon(ROW_HORIZON, r.pitch(), r.roll());
		blitCell(14, ROW_HORIZON, SYM_AH_CENTER_LINE);
		blitCell(15, ROW_HORIZON, SYM_AH_CENTER);
		blitCell(16, ROW_HORIZON, SYM_AH_CENTER_LINE_RIGHT);

		// Home arrow, home glyph and distance.
		centre(ROW_HOME, glyph(r.homeArrow()) + " " + glyph(SYM_HOME) + Math.round(r.homeDistanceM()) + glyph(SYM_METRE));

		// Bottom-left: latitude and longitude.
		text(LEFT_COL, ROW_LAT, glyph(SYM_LAT) + coordinate(r.latitude(), 2));
		text(LEFT_COL, ROW_LON, glyph(SYM_LON) + coordinate(r.longitude(), 3));

		// Warnings (precedence: RX LOSS, arm state, LAND NOW, LOW VOLTAGE); battery warnings blink.
		String flag = null;
		boolean solid = true;
		if (signalLost) {
			// RX LOSS is drawn here on its own row and leaves flag null, so none of the later
			// warnings can appear.
			offsetFromCentre(ROW_LOSS, "RX LOSS", -4.0F);
		} else if (!r.isArmed())      {
			flag = r.isArmRefused() ? "THROTTLE" : "DISARMED";
		} else if (r.isArmedFlash())        {
			flag = "ARMED";
		} else if (r.cellVolts() < 3.0) {
			flag = "LAND NOW";
			solid = false;
		} else if (lowBat)    {
			flag = "LOW VOLTAGE";
			solid = false;
		}
		if (flag != null && (solid || blinkOn)) {
			offsetFromCentre(ROW_LON, flag, WARNING_OFFSET);
		}

		// RSSI and link quality; they blink below their warning levels.
		int shownRssi = signalLost ? RSSI_WORST : r.rssiDbm();
		int shownLq = signalLost ? 0 : r.linkQuality();
		if (shownRssi > RSSI_WARN || blinkOn || signalLost) {
			rightText(RIGHT_COL, ROW_LAT, glyph(SYM_RSSI) + shownRssi);
		}
		if (shownLq > LQ_WARN || blinkOn || signalLost) {
			rightText(RIGHT_COL, ROW_LON, "LQ" + LQ_MODE + ":" + shownLq);
		}
	}

	/** A signed degree value with four decimals, zero-padded so the grid columns line up. */
	private static String coordinate(double degrees, int integerDigits) {
		String sign = degrees < 0.0 ? "-" : "";
		// The width covers the integer digits, the point and four decimals; with two digits, 1.5
		// becomes "01.5000". The sign sits before the zero padding.
		return sign + String.format(Locale.ROOT, "%0" + (integerDigits + 5) + ".4f", Math.abs(degrees));
	}

	/** The Betaflight OSD battery-bar symbol for the pack charge: full down to empty in six steps. */
	private static int batterySymbol(float charge) {
		// A full charge gives step 0 (0x90), half gives 3 (0x93) and empty gives 6 (0x96).
		int step = Math.round((1.0F - Mth.m_14036_(charge, 0.0F, 1.0F)) * 6.0F);
		return Mth.m_14045_(SYM_BATTERY_FULL + step, SYM_BATTERY_FULL, SYM_BATTERY_EMPTY);
	}
}
