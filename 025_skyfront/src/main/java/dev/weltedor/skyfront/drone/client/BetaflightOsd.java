/*
 * Draws the Betaflight-style OSD each frame, or hands the frame to the shared INAV or GPS
 * delegate, or to an empty letterboxed frame, depending on the drone's style. While DroneControl
 * holds the picture after signal loss, it redraws from the static loss fields, so
 * captureSignalLoss has to run before the hold for those readouts to appear; until then the
 * strings stay null and are skipped. Live readouts come from the drone, FpvBattery and the pilot's
 * distance. Analog-video interceptors get AnalogFeedPass drawn under and over the OSD.
 */
package dev.weltedor.skyfront.drone.client;

import dev.weltedor.skyfront.config.SkyfrontConfig;
import dev.weltedor.skyfront.drone.client.render.AnalogFeedPass;
import dev.weltedor.skyfront.drone.entity.DroneEntity;
import dev.weltedor.skyfront.drone.entity.InterceptorDroneEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Betaflight-style analog OSD. Hands drawing to {@link InavOsd} or {@link GpsBetaflightOsd} when the
 * drone uses those styles, and after signal loss redraws the frame captured at the moment the link died.
 */
public class BetaflightOsd extends AnalogOsd {

    // ---- glyphs: indices into the OSD font atlas ----------
    private static final int SYM_RSSI         = 0x01;
    private static final int SYM_VOLTS        = 0x06;
    private static final int SYM_MAH          = 0x07;
    private static final int SYM_METRE        = 0x0C;
    private static final int SYM_ALTITUDE     = 0x7F;
    /** First of the battery glyphs, full to empty. */
    private static final int SYM_BATTERY_FULL  = 0x90;
    /**
     * The battery glyphs run 0x90 to 0x96, seven steps that batterySymbol maps charge onto.
     */
    private static final int SYM_BATTERY_EMPTY = 0x96;
    private static final int SYM_AMPS         = 0x9A;
    private static final int SYM_FLY_TIME     = 0x9C;
    private static final int SYM_MS           = 0x9F;
    private static final int SYM_ARROW_UP     = 0x75;
    private static final int SYM_ARROW_DOWN   = 0x76;

    // ---- layout: grid rows ----------
    private static final int ROW_MODE       = 1;
    private static final int ROW_RATE       = 2;
    private static final int ROW_HORIZON    = 8;
    private static final int ROW_ALT        = 9;
    private static final int ROW_AMPS       = 12;
    private static final int ROW_VOLTS      = 13;
    private static final int ROW_MAH        = 14;
    /**
     * The fuse and timer rows share rows 13 and 14 with volts and mAh without clashing: those sit
     * at column 1, the timer is right-justified and the status line is centred.
     */
    private static final int ROW_FUSE       = 13;
    private static final int ROW_TIMER      = 14;

    // ---- link readouts ----------
    private static final int LQ_RATE = 20;
    private static final int LQ_BEST = 100;
    /** RSSI at the pilot and at full control range. */
    private static final int RSSI_BEST  = -30;
    private static final int RSSI_WORST = -110;
    /** At or below these the link readouts blink. */
    private static final int LQ_WARN = 25;
    /**
     * With the linear mapping, RSSI reaches -80 at 62.5% of control range, and LQ reaches 25 at
     * 75%.
     */
    private static final int RSSI_WARN = -80;

    /** Armed seconds after which "WAIT FUSE2" is shown. */
    private static final int FUSE_ARM_SECONDS = 10;
    /** Half-period of the warning blink. */
    private static final long FUSE_BLINK_MS = 400L;

    /** Columns left of centre for the "RX LOSS" line. */
    private static final float RXLOSS_LEFT_OF_CENTRE = 4;

    // ---- signal-loss reconstruction: frozen at the moment the link dies ------------------------

    private static String lossVolts, lossMah, lossTimer, lossFuse;
    /**
     * Defaults to BETAFLIGHT, so a hold before any capture still draws this class's loss screen
     * with only the fixed fields.
     */
    private static DroneEntity.Osd lossStyle = DroneEntity.Osd.BETAFLIGHT;
    private static boolean lossAnalog;

    /**
     * One shared instance of each delegate; any state they keep carries across frames.
     */
    private static final InavOsd INAV   = new InavOsd();
    private static final GpsBetaflightOsd GPS = new GpsBetaflightOsd();

    public void render(GuiGraphics graphics, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        if (minecraft.f_91074_ == null) return;
        DroneFeedFreeze.captureIfRequested();

        if (DroneControl.isPictureHeld()) {
            // Analog video shows no held frame. The style's loss screen is drawn and static is
            // laid over it. For BETAFLIGHT this only sets up the letterbox, so its frozen readouts
            // are not drawn here.
            if (lossAnalog) {
                if (lossStyle == DroneEntity.Osd.INAV) INAV.renderSignalLost(graphics);
                else if (lossStyle == DroneEntity.Osd.BETAFLIGHT_GPS) GPS.renderSignalLost(graphics);
                else setUpFrame(graphics);
                AnalogFeedPass.renderStatic(graphics);
                return;
            }
            // Digital feeds draw the held frame first and the frozen OSD on top; other styles draw
            // nothing over it.
            DroneFeedFreeze.renderHold(graphics);
            if (lossStyle == DroneEntity.Osd.BETAFLIGHT) {
                setUpFrame(graphics);
                renderSignalLost();
            } else if (lossStyle == DroneEntity.Osd.INAV) {
                INAV.renderSignalLost(graphics);
            } else if (lossStyle == DroneEntity.Osd.BETAFLIGHT_GPS) {
                GPS.renderSignalLost(graphics);
            }
            return;
        }

        DroneEntity drone = DroneControl.drone();
        // The picture pass goes under the OSD glyphs and renderOverlay goes last, so glyphs sit
        // between the two layers.
        if (drone instanceof InterceptorDroneEntity analog && analog.analogVideo()) AnalogFeedPass.renderPicture(graphics, analog);
        if (drone != null && drone.osdStyle() == DroneEntity.Osd.INAV) {
            INAV.render(graphics, drone, partialTick);
            if (drone instanceof InterceptorDroneEntity analog && analog.analogVideo()) AnalogFeedPass.renderOverlay(graphics);
            return;
        }
        if (drone != null && drone.osdStyle() == DroneEntity.Osd.BETAFLIGHT_GPS) {
            GPS.render(graphics, drone, partialTick);
            if (drone instanceof InterceptorDroneEntity analog && analog.analogVideo()) AnalogFeedPass.renderOverlay(graphics);
            return;
        }
        if (drone != null && drone.osdStyle() == DroneEntity.Osd.NONE) {
            setUpFrame(graphics);
            if (drone instanceof InterceptorDroneEntity analog && analog.analogVideo()) AnalogFeedPass.renderOverlay(graphics);
            return;
        }
        // After the delegating branches only BETAFLIGHT is left. A null drone returns before
        // setUpFrame, so not even the letterbox is drawn.
        if (drone == null || drone.osdStyle() != DroneEntity.Osd.BETAFLIGHT) return;
        setUpFrame(graphics);
        Vec3 velocityFlight = drone.m_20184_();
        // Altitude is above the home point.
        double alt = altitude(drone);

        // -- link: best next to the pilot, worst at full control range.
        double rangeFrac = Mth.m_14008_(minecraft.f_91074_.m_20270_(drone) / DroneControl.controlRange(), 0, 1);

        // The range fraction is clamped to 0..1. At half of control range, lq = 50 and rssi = -30
        // - 80*0.5 = -70; at or past full range they bottom out at 0 and -110.
        int lq   = (int) Math.round(LQ_BEST     * (1 - rangeFrac));
        int rssi = (int) Math.round(RSSI_BEST   - (RSSI_BEST - RSSI_WORST) * rangeFrac);
        int antennas = 2;

        // -- climb: blocks per tick -> m/s.
        double climb = velocityFlight.f_82480_ * 20;

        // Toggles every 400 ms. RSSI, LQ, volts and the status warnings share it, so they flash in
        // step.
        boolean blink = System.currentTimeMillis() / FUSE_BLINK_MS % 2 == 0;

        text(1, ROW_MODE, "ACRO");
        text(1, ROW_RATE, "R:1:2.5");
        centre(1, ((String) SkyfrontConfig.INTERCEPTOR_CRAFT_NAME.get()).toUpperCase(Locale.ROOT));

        // Shown steadily above the warning level, and only on the blink half once at or below it.
        if (rssi > RSSI_WARN || blink) rightText(COLS - 1, 1, glyph(SYM_RSSI) + rssi + ":" + antennas);
        if (lq > LQ_WARN || blink) rightText(COLS - 1, 2, "LQ20:" + lq);

        // The sign picks the arrow and the magnitude is printed, so 0.05 blocks per tick reads as
        // an up arrow and 1.0.
        rightText(COLS - 1, ROW_HORIZON, glyph(climb < 0 ? SYM_ARROW_DOWN : SYM_ARROW_UP)
                + String.format(Locale.ROOT, "%.1f", Math.abs(climb)) + glyph(SYM_MS));
        rightText(COLS - 1, ROW_ALT, glyph(SYM_ALTITUDE)
                + String.format(Locale.ROOT, "%.1f", alt) + glyph(SYM_METRE));

        drawHorizon(ROW_HORIZON, drone.bodyPitch(partialTick), drone.bodyRoll(partialTick));
        drawCrosshair();

        double volts = FpvBattery.cellVolts();
        // The critical blink applies only while armed; a disarmed low cell shows steadily.
        boolean criticalVoltage = drone.isArmed() && volts < 3.5;
        text(1, ROW_AMPS, String.format(Locale.ROOT, "%.2f", FpvBattery.amps()) + glyph(SYM_AMPS));
        // The volts block blinks while armed on a low cell.
        if (!criticalVoltage || blink) {
            text(1, ROW_VOLTS, glyph(batterySymbol(drone.getCharge()))
                    + String.format(Locale.ROOT, "%.2f", volts) + glyph(SYM_VOLTS));
        }
        text(1, ROW_MAH, FpvBattery.mahDrawn(drone) + glyph(SYM_MAH));
        int flightSeconds = FpvBattery.armedSeconds();
        rightText(COLS - 1, ROW_TIMER, glyph(SYM_FLY_TIME)
                + String.format(Locale.ROOT, "%02d:%02d", flightSeconds / 60, flightSeconds % 60));

        // Priority: disarmed (THROTTLE if arming was refused), the armed flash, then LAND NOW
        // below 3.0 V, LOW BATTERY below 3.5 V, and WAIT FUSE2 after 10 armed seconds. Warnings
        // show only on the blink half.
        if (!drone.isArmed()) {
            centre(ROW_FUSE, DroneControl.isArmRefused() ? "THROTTLE" : "DISARMED");
        } else if (DroneControl.isArmedFlash()) {
            centre(ROW_FUSE, "ARMED");
        } else if (volts < 3.0) {
            if (blink) centre(ROW_FUSE, "LAND NOW");
        } else if (volts < 3.5) {
            if (blink) centre(ROW_FUSE, "LOW BATTERY");
        } else if (flightSeconds >= FUSE_ARM_SECONDS && blink) {
            centre(ROW_FUSE, "WAIT FUSE2");
        }
        if (drone instanceof InterceptorDroneEntity analog && analog.analogVideo()) AnalogFeedPass.renderOverlay(graphics);
    }

    /** Attitude captured at signal loss, for the frozen horizon. */
    private static float lossPitch, lossRoll;

    /** Capture the readouts to show while the picture is held after signal loss. */
    public static void captureSignalLoss(DroneEntity drone) {
        // Built as finished strings so the held screen keeps the values from the moment of loss.
        lossVolts = glyph(batterySymbol(drone.getCharge())) + String.format(Locale.ROOT, "%.2f", FpvBattery.cellVolts()) + glyph(SYM_VOLTS);
        lossMah = FpvBattery.mahDrawn(drone)  + glyph(SYM_MAH);
        int s = FpvBattery.armedSeconds();
        lossTimer = glyph(SYM_FLY_TIME)
                + String.format(Locale.ROOT, "%02d:%02d", s / 60, s % 60);
        // Any armed drone freezes as WAIT FUSE2, whatever its voltage or time.
        lossFuse  = drone.isArmed() ? "WAIT FUSE2" : "DISARMED";
        lossStyle = drone.osdStyle();
        lossAnalog = drone instanceof InterceptorDroneEntity analog && analog.analogVideo();
        // The delegates capture their own state as well, for their renderSignalLost.
        if (lossStyle == DroneEntity.Osd.INAV) InavOsd.captureSignalLoss(drone);
        else if (lossStyle == DroneEntity.Osd.BETAFLIGHT_GPS) GpsBetaflightOsd.captureSignalLoss(drone);
        // A partial tick of 1 takes the attitude at the end of the current tick.
        lossPitch = drone.bodyPitch(1);
        lossRoll  = drone.bodyRoll(1);
    }

    /**
     * Relies on setUpFrame having run this frame for g and the grid origin. The link readouts are
     * fixed at their worst values without blinking, and the amps row is left out.
     */
    private void renderSignalLost() {
        drawHorizon(ROW_HORIZON, lossPitch, lossRoll);
        drawCrosshair();
        text(1, ROW_MODE, "ACRO");
        centre(1, ((String) SkyfrontConfig.INTERCEPTOR_CRAFT_NAME.get()).toUpperCase(Locale.ROOT));
        rightText(COLS - 1, 1, glyph(SYM_RSSI) + RSSI_WORST + ":" + 2);
        rightText(COLS - 1, 2, "LQ20:" + 0);

        if (lossVolts  != null) text(1, ROW_VOLTS, lossVolts);
        if (lossMah    != null) text(1, ROW_MAH,  lossMah);
        if (lossTimer  != null) rightText(COLS - 1, ROW_TIMER, lossTimer);
        if (lossFuse   != null) centre(ROW_FUSE, lossFuse);
        // Four rows below the horizon, centred four columns left of the middle.
        offsetFromCentre(ROW_HORIZON + 4, "RX LOSS", -RXLOSS_LEFT_OF_CENTRE);
    }

    /** Crosshair of horizontal dashes, outlined in black. Each dash is {x1, x2, y} in glyph pixels about the centre. */
    private void drawCrosshair() {
        // The crosshair is centred on the middle of the centre cell on the horizon row.
        float centreX = originX + (CENTRE_COL + 0.5f) * glyphW;
        float centreY = originY + (ROW_HORIZON + 0.5f) * glyphH;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(centreX, centreY, 0);
        g.m_280168_().m_85841_(glyphW / GLYPH_W, glyphH / GLYPH_H, 1);
        // The black pass reaches one pixel past each end and one pixel below. The white pass then
        // covers x1..x2 on row y, leaving a black edge on the left, right and bottom.
        for (int[] dash : CROSSHAIR) g.m_280509_(dash[0] - 1, dash[2], dash[1] + 1,                                             dash[2] + 2, 0xFF000000);
        for (int[] dash : CROSSHAIR) g.m_280509_(dash[0], dash[2], dash[1], dash[2] + 1, 0xFFFFFFFF);
        g.m_280168_().m_85849_();
    }

    /**
     * Two outer wings at y -3, an inner pair at y 0 with a gap around x 0, and a short bar at y 3.
     */
    private static final int[][] CROSSHAIR = {{-9, -4, -3}, {4, 9, -3}, {-6, -1, 0}, {1, 6, 0}, {-3, 3, 3}};

    /** Battery glyph for a charge of 0..1, from full to empty. */
    private static int batterySymbol(float charge) {
        // Charge is clamped first, so a charge of 0.5 gives round(0.5*6) = 3 and glyph 0x93;
        // out-of-range charges give the full or empty glyph.
        int bars = Math.round((1 - Mth.m_14036_(charge, 0, 1)) * (SYM_BATTERY_EMPTY - SYM_BATTERY_FULL));
        return Mth.m_14045_(SYM_BATTERY_FULL + bars, SYM_BATTERY_FULL, SYM_BATTERY_EMPTY);
    }

}
