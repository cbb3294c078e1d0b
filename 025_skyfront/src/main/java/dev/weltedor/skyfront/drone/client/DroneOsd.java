package dev.weltedor.skyfront.drone.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.math.Axis;

import dev.weltedor.skyfront.drone.DroneMod;
import dev.weltedor.skyfront.drone.client.render.ThermalScreenPass;
import dev.weltedor.skyfront.drone.entity.DroneEntity;

import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Draws the first-person camera-mode flight OSD over the full screen: HUD chrome, telemetry and
 * the live camera readouts, drawn from the packed atlas. All metric values are blanked ("--")
 * while the link is broken ({@link DroneSignalLoss}). Text renders in the mod's {@code osd} font.
 */
public class DroneOsd {

    private static final ResourceLocation ATLAS = DroneMod.id("textures/gui/osd.png");

    /** The pixel font used for HUD text instead of the default font. */
    private static final Style FONT = Style.f_131099_.m_131150_(DroneMod.id("osd"));

    private static final float SMALL = 1.0F;
    private static final float TEXT = 1.35F;
    private static final float BIG = 1.9F;

    /** Shown in every metric slot while readouts are blanked. */
    private static final String NO_VALUE = "--";

    // Atlas regions — sprites: {x, y, width, height} in sprite-sheet pixels (256×256).
    private static final int[] HOME = { 24, 48, 20, 20 };
    private static final int[] DOTS = { 48, 48, 20, 20 };
    private static final int[] SAT = { 72, 48, 20, 20 };
    private static final int[] FILM = { 96, 48, 20, 20 };
    private static final int[] PLAY = { 120, 48, 20, 20 };
    private static final int[] LAND = { 144, 48, 20, 20 };
    private static final int[] ALT = { 168, 48, 12, 12 };
    private static final int[] DIST = { 184, 48, 12, 12 };
    private static final int[] GREEN_DOT = { 200, 48, 10, 10 };
    private static final int[] H_MARK = { 212, 48, 14, 14 };
    private static final int[] RECORD = { 228, 48, 26, 26 };
    private static final int[] ZOOM_DISC = { 0, 80, 30, 30 };
    private static final int[] N_BADGE = { 32, 80, 12, 12 };
    private static final int[] COMPASS = { 0, 120, 84, 84 };
    private static final int[] ARROW = { 96, 120, 64, 64 };

    private static final int WHITE = 0xFFFFFFFF;
    private static final int LABEL = 0xFFC9D2D6;
    private static final int GRID = 0x2CFFFFFF;
    private static final int AMBER = 0xFFF2C846;
    private static final int RED = 0xFFE05244;
    private static final int ALERT_RED = 0xFFFF1B1B;
    private static final int GREEN = 0xFF3FD65B;
    /** Unfilled battery-ring segments. */
    private static final int TRACK = 0x59FFFFFF;
    private static final int THERMAL_SCRIM = 0x8C061024;
    private static final int THERMAL_CHIP = 0xFFE07A18;

    public void render(GuiGraphics graphics, float partialTick) {
        Minecraft minecraft = Minecraft.m_91087_();
        LocalPlayer player = minecraft.f_91074_;
        DroneEntity flying = DroneControl.drone();

        // Only the camera style owns the first-person full-screen HUD.
        if (flying != null && flying.osdStyle() != DroneEntity.Osd.CAMERA) {
            // A drone in any other OSD style leaves this HUD off. With no drone under control the
            // method still runs, so the frozen feed can draw and the HUD appears if telemetry
            // exists.
            return;
        }

        // Capture a frozen frame of the feed if one was requested.
        DroneFeedFreeze.captureIfRequested();
        boolean signalLost = DroneSignalLoss.isActive();

        // Live telemetry while the link is up; while signal is lost use the frozen snapshot.
        DroneTelemetry telemetry;
        if (signalLost) {
            // Can be null, which skips the HUD but still lets the frozen feed draw.
            telemetry = DroneFeedFreeze.frozenTelemetry();
        } else {
            DroneEntity drone = DroneControl.drone();
            telemetry = (drone != null && player != null) ? DroneTelemetry.read(minecraft, drone, player) : null;
        }

        int width = graphics.m_280182_();
        int height = graphics.m_280206_();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // The frozen feed draws first so the HUD and the signal text float on top.
        DroneFeedFreeze.render(graphics);

        // No telemetry → no HUD.
        if (telemetry == null) {
            return;
        }

        // Blanked readouts show "--" instead of their values.
        boolean blanked = DroneSignalLoss.isBlanked();
        // Thermal is forced off while the signal is lost, so neither the wash nor the badge covers
        // the frozen feed.
        boolean thermal = ThermalVision.isOn() && !signalLost;
        // Screen-space thermal wash unless the thermal screen pass is already rendering.
        if (thermal && !ThermalScreenPass.isRendering()) {
            // Skipped while the thermal screen pass is active, so the wash is not applied on top
            // of it.
            graphics.m_280509_(0, 0, width, height, THERMAL_SCRIM);
        }

        // Light gradient bands behind the top + bottom chrome so text reads over bright sky.
        graphics.m_280024_(0, 0, width, 26, 0x50000000, 0x00000000);
        graphics.m_280024_(0, height - 46, width, height, 0x00000000, 0x5E000000);

        drawGrid(graphics, width, height);
        drawTopBar(graphics, minecraft, telemetry, blanked, width);
        if (thermal) {
            drawThermalBadge(graphics, minecraft, 6, 24);
        }
        // No-signal badge is drawn by drawTopBar — DroneSignalLoss.showNoSignal().
        drawSideControls(graphics, width, height);
        drawCompass(graphics, telemetry, blanked, height);
        drawTelemetry(graphics, minecraft, telemetry, blanked, height);
        drawCaptureInfo(graphics, minecraft, telemetry, blanked, width, height);
        // Loading bar near the crosshair, then a logo flash.
        drawGrenadeDrop(graphics, width, height);
    }

    // GRENADE-DROP OVERLAYS: loading bar + logo flash.

    /** The drone logo texture drawn as the fading flash. */
    private static final ResourceLocation DROP_LIGHT = DroneMod.id("textures/gui/drone_light.png");
    private static final int DROP_LIGHT_W = 1920;
    private static final int DROP_LIGHT_H = 1080;
    private static final int LOGO_U = 610;
    private static final int LOGO_V = 170;
    private static final int LOGO_W = 700;
    private static final int LOGO_H = 654;
    /** The dark panel the logo sits in. */
    private static final int PANEL_W = 162;
    private static final int PANEL_H = 96;
    private static final int PANEL_INSET = 8;

    /**
     * Loading bar near the crosshair and a fading drone logo flash, driven by
     * {@link DroneControl}'s drop state.
     */
    private void drawGrenadeDrop(GuiGraphics graphics, int width, int height) {
        float progress = DroneControl.dropProgress();
        if (progress > 0f) {
            int barW = 120;
            int barH = 4;
            int x = (width - barW) / 2;
            int y = height - 64;
            // The dark track is 2 px larger on every side than the fill, which leaves a 2 px
            // border around the red bar.
            roundedRect(graphics, x - 2, y - 2, barW + 4, barH + 4, 2, 0x80000000); // track + border
            // Fill width scales with progress: 0.5 gives 60 of the 120 px.
            graphics.m_280509_(x, y, x + Math.round(barW * progress), y + barH, ALERT_RED); // red fill
        }

        float alpha = DroneControl.dropFlashAlpha();
        if (alpha > 0f) {
            // Dark panel with the logo letterboxed at its aspect, all fading with the flash.
            int px = (width - PANEL_W) / 2;
            int py = height - 62 - PANEL_H;
            // Alpha 1 gives 102, so the panel colour is 0x66000000: black at 40% opacity.
            int bgAlpha = Math.round(102F * alpha);
            roundedRect(graphics, px, py, PANEL_W, PANEL_H, 5, bgAlpha << 24);

            int logoH = PANEL_H - 2 * PANEL_INSET;
            // Keeps the logo's aspect ratio: logoH = 96 - 16 = 80, so logoW = 80 * 700 / 654 = 85
            // after integer division.
            int logoW = logoH * LOGO_W / LOGO_H;
            int lx = px + (PANEL_W - logoW) / 2;
            int ly = py + PANEL_INSET;
            RenderSystem.enableBlend();
            // The shader colour fades the texture with the flash. It is reset below so later draws
            // are not faded.
            RenderSystem.setShaderColor(1f, 1f, 1f, alpha);
            graphics.m_280411_(DROP_LIGHT, lx, ly, logoW, logoH, LOGO_U, LOGO_V, LOGO_W, LOGO_H, DROP_LIGHT_W,
                    DROP_LIGHT_H);
            RenderSystem.setShaderColor(1f, 1f, 1f, 1f);
        }
    }

    /**
     * Fills a {@code w}×{@code h} rectangle with rounded corners of radius {@code r} (a stepped,
     * symmetric top/bottom bevel).
     */
    private void roundedRect(GuiGraphics g, int x, int y, int w, int h, int r, int color) {
        // The body spans the full width minus r rows at top and bottom, so h must be at least 2r.
        // With r = 0 it is a plain rectangle.
        g.m_280509_(x, y + r, x + w, y + h - r, color);
        for (int i = 0; i < r; i++) {
            // Row i is inset by r - i, so the outermost row is the narrowest. With r = 2 the
            // insets are 2 and then 1.
            int ins = r - i;
            g.m_280509_(x + ins, y + i, x + w - ins, y + i + 1, color);
            g.m_280509_(x + ins, y + h - i - 1, x + w - ins, y + h - i, color);
        }
    }

    /**
     * "--" while blanked, else the live value. Applied per metric so the labels stay visible
     * around the blanked readings.
     */
    private static String value(boolean blanked, String formatted) {
        return blanked ? NO_VALUE : formatted;
    }

    /** Two vertical + two horizontal thin grid lines splitting the screen into a 3×3 board. */
    private void drawGrid(GuiGraphics graphics, int width, int height) {
        graphics.m_280509_(width / 3, 0, width / 3 + 1, height, GRID);
        graphics.m_280509_(2 * width / 3, 0, 2 * width / 3 + 1, height, GRID);
        graphics.m_280509_(0, height / 3, width, height / 3 + 1, GRID);
        graphics.m_280509_(0, 2 * height / 3, width, 2 * height / 3 + 1, GRID);

        // Diagonals: each corner to the opposite corner.
        float half = (float) Math.sqrt((double) width * width + (double) height * height);
        float angle = (float) Math.atan2(height, width);
        // sign -1 and +1 rotate the same centred line to both diagonals.
        for (int sign = -1; sign <= 1; sign += 2) {
            // Each push is matched by the pop below, so the rotation does not carry over to later
            // draws.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(width / 2F, height / 2F, 0F);
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252961_(sign * angle));
            graphics.m_280509_((int) (-half / 2F), 0, (int) (half / 2F), 1, GRID);
            graphics.m_280168_().m_85849_();
        }
    }

    private void drawTopBar(GuiGraphics graphics, Minecraft minecraft, DroneTelemetry telemetry,
            boolean blanked, int width) {
        int y = 4;

        // Left: home icon + flight mode.
        icon(graphics, HOME, 6, y, 14);
        text(graphics, "N Mode", 26, 7, TEXT, WHITE);
        // Next to the mode: the red no-signal badge, else the flight state.
        if (DroneSignalLoss.showNoSignal()) {
            // Takes the flight-state slot at the same x, so only one of the two is ever shown.
            drawNoSignalBadge(graphics, minecraft, 74, 4);
        } else {
            text(graphics, telemetry.moving() ? "In flight" : "Hovering", 74, 7, TEXT, WHITE);
        }

        // Right, right-to-left: menu dots · satellites · RC link bars · flight time · battery ring.
        int right = width - 6;

        // Each element moves the cursor left by its own width plus a gap before drawing, so its
        // right edge meets the previous one.
        right -= 13;
        icon(graphics, DOTS, right, y + 1, 13);

        String sats = value(blanked, String.valueOf(telemetry.satellites()));
        right -= 7 + (int) width(minecraft, sats, TEXT);
        text(graphics, sats, right, 6, TEXT,
                !blanked && telemetry.satellites() >= 12 ? WHITE : AMBER);

        right -= 15;
        icon(graphics, SAT, right, y, 14);

        // Link quality bars (5 segments, height-graded).
        int bars = blanked ? 0 : telemetry.linkBars();
        // While blanked, bars is 0, so every segment draws dim no matter which colour is chosen.
        int barColor = bars >= 4 ? WHITE : bars == 3 ? AMBER : RED;
        right -= 8 + (int) width(minecraft, "RC", SMALL);
        text(graphics, "RC", right, 8, SMALL, WHITE);
        // Leaves room for 5 bars at a 3 px pitch: 2 px wide plus a 1 px gap.
        right -= 18;

        for (int i = 0; i < 5; i++) {
            // Bars grow from 3 to 7 px tall and share a bottom edge at y = 16.
            int height = 3 + i;
            int bx = right + i * 3;
            graphics.m_280509_(bx, 16 - height, bx + 2, 16, i < bars ? barColor : 0x50FFFFFF);
        }

        String flightTime = value(blanked, telemetry.remainingTime());
        right -= 9 + (int) width(minecraft, flightTime, TEXT);
        text(graphics, flightTime, right, 6, TEXT, WHITE);

        right -= 26;
        drawBatteryRing(graphics, minecraft, right + 9, 12, telemetry.charge(), blanked);
    }

    /**
     * A 60-segment battery ring: lit segments in the charge colour with the percentage centred,
     * the unfilled remainder drawn in the dim track colour. Each segment is a small quad rotated
     * into place.
     */
    private void drawBatteryRing(GuiGraphics graphics, Minecraft minecraft, int cx, int cy,
            float charge, boolean blanked) {
        final int SEGMENTS = 60;
        final float RADIUS = 8F;
        final float HALF = 0.76887906F; // half chord of a segment at this radius

        int chargeColor = charge <= 0.15F ? RED : charge <= 0.30F ? AMBER : GREEN;
        // 0.5 charge lights 30 of 60 segments. The clamp keeps charge outside 0..1 from lighting
        // fewer than none or more than all.
        int filled = Mth.m_14045_(Math.round(charge * SEGMENTS), 0, SEGMENTS);
        for (int i = 0; i < SEGMENTS; i++) {
            // Segment 0 sits straight above the centre. Segments fill in order of increasing
            // angle.
            float a = (float) (2D * Math.PI * i / SEGMENTS);
            graphics.m_280168_().m_85836_();
            // The half-pixel offset puts the rotation pivot at the centre of the cx, cy pixel.
            graphics.m_280168_().m_252880_(cx + 0.5F, cy + 0.5F, 0F);
            graphics.m_280168_().m_252781_(Axis.f_252403_.m_252961_(a));
            // After rounding, each segment spans x -1..1 and y -8..-6, a 2×2 px quad at the ring's
            // edge.
            graphics.m_280509_(Math.round(-HALF), Math.round(-RADIUS), Math.round(HALF),
                    Math.round(-RADIUS + 2F), i < filled && !blanked ? chargeColor : TRACK);
            graphics.m_280168_().m_85849_();
        }

        String percent = value(blanked, String.valueOf(Math.round(charge * 100F)));
        centreText(graphics, minecraft, percent, cx + 0.75F, cy, SMALL,
                !blanked && charge <= 0.15F ? RED : WHITE);
    }

    /** Rounded red box with white text shown when the feed signal is lost. */
    private void drawNoSignalBadge(GuiGraphics graphics, Minecraft minecraft, int cx, int cy) {
        String labelText = "No signal";
        final int pad = 6;
        final int h = 15;
        final int r = 3;
        final int color = ALERT_RED;

        // The label width is rounded up so the badge never clips the text, plus 6 px of padding on
        // each side.
        int w = (int) Math.ceil(width(minecraft, labelText, TEXT)) + pad * 2;

        // Rounded body (inset corner rows) + a centred label, no border.
        graphics.m_280509_(cx, cy + r, cx + w, cy + h - r, color);
        for (int i = 0; i < r; i++) {
            int inset = r - i;
            graphics.m_280509_(cx + inset, cy + i, cx + w - inset, cy + i + 1, color);
            graphics.m_280509_(cx + inset, cy + h - i - 1, cx + w - inset, cy + h - i, color);
        }
        centreText(graphics, minecraft, labelText, cx + w / 2, cy + h / 2, TEXT, WHITE);
    }

    /** Small mode marker shown while thermal vision is on. */
    private void drawThermalBadge(GuiGraphics graphics, Minecraft minecraft, int x, int y) {
        String label = "Thermal";
        int padX = 6;
        int w = (int) Math.ceil(width(minecraft, label, TEXT)) + padX * 2;
        int h = 15;
        roundedRect(graphics, x, y, w, h, 3, THERMAL_CHIP);
        centreText(graphics, minecraft, label, x + w / 2F, y + h / 2F, TEXT, WHITE);
    }

    /**
     * Landing button on the left, film, record and play buttons on the right plus the zoom
     * readout. Each is an opaque sprite so it reads over the live feed without a backdrop.
     */
    private void drawSideControls(GuiGraphics graphics, int width, int height) {
        icon(graphics, LAND, 6, height / 2 - 40, 15);
        icon(graphics, FILM, width - 21, (int) (height * 0.30F), 14);

        Minecraft minecraft = Minecraft.m_91087_();

        // Zoom readout at the right-middle.
        int zx = width - 36;
        int zy = height / 2 - 34;
        int zs = 24;
        icon(graphics, ZOOM_DISC, zx, zy, zs);
        float zoom = DroneControl.zoom();
        // Whole zooms show with no decimal ("2×"); others show one decimal ("2.5×"). Locale.ROOT
        // keeps the decimal point a dot.
        String zoomText = zoom == Math.floor(zoom) ? String.format(Locale.ROOT, "%d×", (int) zoom)
                : String.format(Locale.ROOT, "%.1f×", zoom);
        centreText(graphics, minecraft, zoomText, zx + zs / 2F, zy + zs / 2F, SMALL, WHITE);

        // Right media buttons: record (slightly bigger) + play, below the zoom.
        icon(graphics, RECORD, width - 37, height / 2 - 4, 26);
        icon(graphics, PLAY, width - 32, height / 2 + 32, 16);
    }

    // BOTTOM CHROME: drone compass + telemetry, storage readouts.

    private void drawCompass(GuiGraphics graphics, DroneTelemetry telemetry, boolean blanked,
            int height) {
        Minecraft minecraft = Minecraft.m_91087_();
        int ox = 5;
        int oy = height - 89;
        icon(graphics, COMPASS, ox, oy, 84);
        int cx = ox + 42; // compass centre
        int cy = oy + 38;

        // The heading arrow sprite, centred on the compass.
        graphics.m_280411_(ATLAS, cx - 32, cy - 32, 64, 64,
                ARROW[0], ARROW[1], ARROW[2], ARROW[3], 256, 256);

        // Drone-relative N/E/S/W on a fixed 26-px ring; N also gets a badge behind its letter.
        float yaw = telemetry.droneYaw();
        String[] names = { "N", "E", "S", "W" };
        float[] worldYaw = { 180F, -90F, 0F, 90F };
        for (int i = 0; i < 4; i++) {
            // These world yaws are Minecraft's cardinal headings (south 0, west 90, north 180,
            // east -90). The direction the drone faces lands at the top of the ring.
            double rel = Math.toRadians(Mth.m_14177_(worldYaw[i] - yaw));
            float dx = cx + (float) Math.sin(rel) * 26F;
            float dy = cy - (float) Math.cos(rel) * 26F;
            if (i == 0) {
                icon(graphics, N_BADGE, (int) dx - 5, (int) dy - 5, 10);
            }
            float labelWidth = width(minecraft, names[i], SMALL);
            text(graphics, names[i], dx - labelWidth / 2F, dy - 3.5F, SMALL, 0xE8FFFFFF);
        }

        // H = operator position, placed by distance over link range. Hidden while blanked.
        if (!blanked) {
            double rel = Math.toRadians(Mth.m_14175_(telemetry.operatorYaw() - yaw));
            // The radius grows from 6 px at the centre to 26 px at or beyond link range. For
            // example, 150 m of a 300 m range gives 16 px.
            float radius = 6F + (float) Math.min(telemetry.distance() / telemetry.linkRange(), 1.0)
                    * 20F;
            // The -5 centres the 10 px marker on the computed point.
            int hx = cx + (int) (Math.sin(rel) * radius) - 5;
            int hy = cy - (int) (Math.cos(rel) * radius) - 5;
            icon(graphics, H_MARK, hx, hy, 10);
        }
        // Drone — a small dot at the compass centre.
        icon(graphics, GREEN_DOT, cx - 3, cy - 3, 6);

        // "L" label and a small three-step bar marker.
        text(graphics, "L", ox + 7, oy + 72, SMALL, LABEL);
        for (int bar = 0; bar < 3; bar++) {
            // The bars are 3, 4 and 5 px tall and share their bottom edge at oy + 79.
            graphics.m_280509_(ox + 64 + bar * 5, oy + 74 + (2 - bar), ox + 67 + bar * 5, oy + 79,
                    0xB4FFFFFF);
        }
    }

    /**
     * Large altitude + distance(operator) each followed by the small vertical / horizontal speed —
     * each an icon, a value, and a dim speed.
     */
    private void drawTelemetry(GuiGraphics graphics, Minecraft minecraft, DroneTelemetry telemetry,
            boolean blanked, int height) {
        int x = 96;

        icon(graphics, ALT, x, height - 39, 10);
        String altitude = value(blanked, String.format(Locale.ROOT, "%.0f m", telemetry.altitude()));
        text(graphics, altitude, x + 14, height - 42, BIG, WHITE);
        text(graphics, value(blanked, String.format(Locale.ROOT, "%.1f km/h", telemetry.verticalKmh())),
                x + 18 + width(minecraft, altitude, BIG), height - 38, SMALL, LABEL);

        icon(graphics, DIST, x, height - 21, 10);
        String distance = value(blanked, String.format(Locale.ROOT, "%.0f m", telemetry.distance()));
        text(graphics, distance, x + 14, height - 24, BIG, WHITE);
        text(graphics, value(blanked, String.format(Locale.ROOT, "%.1f km/h", telemetry.horizontalKmh())),
                x + 18 + width(minecraft, distance, BIG), height - 20, SMALL, LABEL);
    }

    /**
     * Capture readouts at the bottom right: EV, resolution/fps and storage, each a dim label above
     * a bigger value right-aligned with a fixed gap. The storage countdown runs a synthetic
     * 45-minute clock from the flight timer. An outlined "AUTO" chip sits at the far right.
     */
    private void drawCaptureInfo(GuiGraphics graphics, Minecraft minecraft, DroneTelemetry telemetry,
            boolean blanked, int width, int height) {
        int labelY = height - 34;
        int valueY = height - 22;

        // Outlined "AUTO" chip at the right edge.
        int cursor = width - 8;
        int swatchWidth = 26;
        int swatchX = cursor - swatchWidth;
        int swatchY = valueY - 2;
        graphics.m_280509_(swatchX, swatchY, swatchX + swatchWidth, swatchY + 1, WHITE);
        graphics.m_280509_(swatchX, swatchY + 11, swatchX + swatchWidth, swatchY + 12, WHITE);
        graphics.m_280509_(swatchX, swatchY, swatchX + 1, swatchY + 12, WHITE);
        graphics.m_280509_(swatchX + swatchWidth - 1, swatchY, swatchX + swatchWidth, swatchY + 12, WHITE);
        float autoWidth = width(minecraft, "AUTO", SMALL);
        text(graphics, "AUTO", swatchX + swatchWidth / 2F - autoWidth / 2F, swatchY + 3, SMALL, WHITE);
        // The first column ends 12 px left of the chip.
        cursor = swatchX - 12;

        // Right-aligned columns, right to left, each as wide as its widest line with a fixed gap.
        cursor = column(graphics, minecraft, "EV", value(blanked, "+0.3"), cursor, labelY, valueY);
        cursor = column(graphics, minecraft, "RES&FPS", value(blanked, telemetry.resolution()), cursor, labelY, valueY);
        // The storage clock counts down from 2700 s and stops at zero. After 600 s of flight it
        // shows 00:35:00.
        int remaining = Math.max(0, 45 * 60 - telemetry.flightSeconds());
        String storage = String.format(Locale.ROOT, "%02d:%02d:%02d",
                remaining / 3600, remaining % 3600 / 60, remaining % 60);
        column(graphics, minecraft, "Storage", value(blanked, storage), cursor, labelY, valueY);
    }

    /**
     * A column ending at {@code rightX}: small grey label over bigger white value, both starting
     * at {@code rightX} minus the column width. Returns the next column's right edge (a fixed 12 px
     * to its left).
     */
    private int column(GuiGraphics graphics, Minecraft minecraft, String label, String value, int rightX,
            int labelY, int valueY) {
        float labelWidth = width(minecraft, label, SMALL);
        float valueWidth = width(minecraft, value, TEXT);
        float columnWidth = Math.max(labelWidth, valueWidth);
        text(graphics, label, rightX - columnWidth, labelY, SMALL, LABEL);
        text(graphics, value, rightX - columnWidth, valueY, TEXT, WHITE);
        // The column width is truncated to whole pixels before the 12 px gap is taken off.
        return rightX - (int) columnWidth - 12;
    }

    /** Blits an atlas region at {@code size} pixels wide, keeping its aspect ratio. */
    private void icon(GuiGraphics graphics, int[] region, int x, int y, int size) {
        // The height follows the region's aspect ratio with integer division. Square regions come
        // out square.
        int drawnHeight = size * region[3] / region[2];
        graphics.m_280411_(ATLAS, x, y, size, drawnHeight, region[0], region[1], region[2], region[3], 256, 256);
    }

    // TEXT — helper variants (left / centred / scaled).

    private void centreText(GuiGraphics graphics, Minecraft minecraft, String string, float centreX,
            float centreY, float scale, int color) {
        float stringWidth = width(minecraft, string, scale);
        // Uses the line height minus one, so centring goes by the glyph body rather than the full
        // line.
        float fontHeight = (minecraft.f_91062_.f_92710_ - 1) * scale;
        text(graphics, string, centreX - stringWidth / 2F, centreY - fontHeight / 2F, scale, color);
    }

    private void text(GuiGraphics graphics, String string, float x, float y, float scale, int color) {
        graphics.m_280168_().m_85836_();
        // Translating before scaling keeps x and y in screen pixels while only the glyphs grow.
        graphics.m_280168_().m_252880_(x, y, 0F);
        graphics.m_280168_().m_85841_(scale, scale, 1F);
        graphics.m_280614_(Minecraft.m_91087_().f_91062_, component(string), 0, 0, color, false);
        graphics.m_280168_().m_85849_();
    }

    private float width(Minecraft minecraft, String string, float scale) {
        return minecraft.f_91062_.m_92852_(component(string)) * scale;
    }

    private static Component component(String string) {
        return Component.m_237113_(string).m_6270_(FONT);
    }
}
