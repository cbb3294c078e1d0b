/*
 * Draws a GPS minimap panel in the bottom-right corner of the HUD and routes presses of a
 * dedicated key to phone screens. The MOD-bus subscriber creates the key mapping and registers
 * renderMinimap as an overlay. The Forge-bus tick handler then polls that shared static key, so it
 * does nothing until registration has run. Both the tick handler and the renderer read
 * PhoneGpsState and PhoneClientData, so an active call hides the panel and also sends the key to
 * the call screen. Sizes pass through the hudPx helpers, so the panel keeps its physical size
 * across GUI scales.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.video.PhoneVideoStreamClient;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.PhoneYouTubeState;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCallScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneGpsScreen;
import com.syvatro.newphone.emergency.EmergencyService;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.Locale;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import org.lwjgl.glfw.GLFW;

public final class PhoneGpsClientEvents {
    private static final String CATEGORY = "key.category.newphone.phone";
    /**
     * Null until registerKeys runs; clientTick checks for that before polling it.
     */
    private static KeyMapping toggleGpsMinimap;

    private PhoneGpsClientEvents() {
    }

    @Mod.EventBusSubscriber(modid = "newphone", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {
        }

        @SubscribeEvent
        public static void registerKeys(RegisterKeyMappingsEvent event) {
            // The default binding is GLFW_KEY_X, matching the "X:" in the minimap's footer hint.
            toggleGpsMinimap = new KeyMapping("key.newphone.gps_toggle", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_X, CATEGORY);
            event.register(toggleGpsMinimap);
        }

        @SubscribeEvent
        public static void registerOverlays(RegisterGuiOverlaysEvent event) {
            // The lambda drops gui and partialTick and passes only graphics and screen size, so
            // everything the panel shows comes from the static GPS and call state read inside
            // renderMinimap.
            event.registerAboveAll("gps_minimap", (gui, graphics, partialTick, screenWidth, screenHeight) ->
                    renderMinimap(graphics, screenWidth, screenHeight));
        }
    }

    @Mod.EventBusSubscriber(modid = "newphone", value = Dist.CLIENT)
    public static final class ForgeBus {
        private ForgeBus() {
        }

        @SubscribeEvent
        public static void clientTick(TickEvent.ClientTickEvent event) {
            // Tick events fire in a START and an END phase; returning on START runs the arrival
            // check and key handling once per tick.
            if (event.phase != TickEvent.Phase.END) {
                return;
            }

            Minecraft minecraft = Minecraft.m_91087_();
            // finishRouteIfArrived is called every tick whatever screen is open;
            // PhoneNavigationState.backOrHome runs only when it returns true while f_91080_ holds
            // a ZPhoneGpsScreen.
            if (PhoneGpsState.finishRouteIfArrived(minecraft) && minecraft.f_91080_ instanceof ZPhoneGpsScreen) {
                PhoneNavigationState.backOrHome(minecraft);
            }

            if (toggleGpsMinimap == null) {
                return;
            }

            // Loops while m_90859_() returns true, and each pass takes at most one action through
            // continue, in priority order: YouTube model mode, then an active call, then the GPS
            // minimap.
            while (toggleGpsMinimap.m_90859_()) {
                if (PhoneYouTubeState.isModelMode()) {
                    PhoneYouTubeState.reopen(minecraft);
                    continue;
                }

                if (PhoneClientData.hasCall()) {
                    // The call screen is set only when it isn't already in f_91080_, so repeated
                    // presses during a call don't rebuild it.
                    if (!(minecraft.f_91080_ instanceof ZPhoneCallScreen)) {
                        // Before the call screen opens, a video call in world-mini mode leaves
                        // that mode.
                        if (PhoneClientData.isVideoCall() && PhoneVideoStreamClient.isWorldMini()) {
                            PhoneVideoStreamClient.leaveWorldMiniMode();
                        }
                        minecraft.m_91152_(new ZPhoneCallScreen());
                    }
                    continue;
                }

                // Presses are consumed but ignored when no minimap is active or while the current
                // time is still before ignoreToggleUntil.
                if (!PhoneGpsState.isMinimapActive() || System.currentTimeMillis() < PhoneGpsState.ignoreToggleUntil()) {
                    continue;
                }

                PhoneGpsState.disableAndOpenGps(minecraft);
            }
        }
    }

    /**
     * Lays out a header, map and footer anchored to the bottom-right corner, then draws back to
     * front: shadow, rim, body, accent strips, badge, title, close dot, map frame, map, compass,
     * footer text. Later calls paint over earlier ones, so this order sets what stays visible.
     */
    private static void renderMinimap(GuiGraphics graphics, int screenWidth, int screenHeight) {
        Minecraft minecraft = Minecraft.m_91087_();
        // The later f_91074_.m_146908_() call depends on this null check.
        if (!PhoneGpsState.isMinimapActive() || PhoneClientData.hasCall() || minecraft.f_91074_ == null || minecraft.f_91073_ == null) {
            return;
        }

        int margin = hudPxAtGuiScale2(12);
        int inset = hudPxAtGuiScale2(6);
        int headerH = hudPxAtGuiScale2(32);
        int footerH = hudPxAtGuiScale2(42);
        int preferredMapW = hudPxAtGuiScale2(128);
        int preferredMapH = hudPxAtGuiScale2(98);

        // At GUI scale 2 on a 480x270 screen every constant keeps its literal value, so the map
        // may use 480 - 24 - 12 = 444 wide and 270 - 24 - 32 - 42 = 172 high.
        int availableMapHeight = screenHeight - margin * 2 - headerH - footerH;
        int availableMapWidth = screenWidth - margin * 2 - inset * 2;
        // If a 64x48 map (scale-2 units) can't fit, the whole panel is skipped.
        if (availableMapWidth < hudPxAtGuiScale2(64) || availableMapHeight < hudPxAtGuiScale2(48)) {
            return;
        }

        // fit never exceeds 1, so the map only shrinks. On a 180-high screen at scale 2, 82 / 98 ≈
        // 0.837 gives mapH 82 and mapW round(128 × 0.837) = 107. On the 480x270 screen fit is 1
        // and the map stays 128x98.
        float fit = Math.min(1.0F, Math.min((float) availableMapWidth / preferredMapW, (float) availableMapHeight / preferredMapH));
        int mapW = Math.max(hudPxAtGuiScale2(64), Math.round(preferredMapW * fit));
        int mapH = Math.max(hudPxAtGuiScale2(48), Math.round(preferredMapH * fit));
        int panelW = mapW + inset * 2;
        int panelH = headerH + mapH + footerH;
        // With the 128x98 map, panelW 140 and panelH 172 place the panel at left 328, top 86,
        // margin units from the right and bottom edges.
        int left = screenWidth - panelW - margin;
        int top = screenHeight - panelH - margin;
        int right = left + panelW;
        int bottom = top + panelH;
        int radius = hudPxAtGuiScale2(8);

        EmergencyService responderService = PhoneGpsState.responderService();
        int accent = serviceAccent(responderService);
        int accentDark = serviceAccentDark(responderService);

        drawRoundedRect(graphics, left + hudPx(2), top + hudPx(3), right + hudPx(2), bottom + hudPx(3),
                radius, 0x8C000000);
        drawRoundedRect(graphics, left, top, right, bottom, radius, 0xF5081017);
        // The body is inset one physical pixel inside the previous rounded rect, leaving that rect
        // visible as a one-pixel rim.
        drawRoundedRect(graphics, left + hudPx(1), top + hudPx(1), right - hudPx(1), bottom - hudPx(1),
                Math.max(1, radius - hudPx(1)), 0xFF0C1721);
        graphics.m_280509_(left, top + radius, left + hudPxAtGuiScale2(3), bottom - radius, accent);
        graphics.m_280509_(left + radius, top, right - radius, top + hudPx(1), 0x52FFFFFF);

        int badgeX = left + inset + hudPxAtGuiScale2(11);
        int badgeY = top + headerH / 2;
        drawServiceBadge(graphics, badgeX, badgeY, responderService, accent, accentDark);

        // PhoneSettingsStore.text picks between the Turkish and English string; any service other
        // than POLICE or EMS, including null, gets the generic title.
        String title = responderService == EmergencyService.POLICE
                ? PhoneSettingsStore.text("POLİS GPS", "POLICE GPS")
                : responderService == EmergencyService.EMS
                ? PhoneSettingsStore.text("AMBULANS GPS", "AMBULANCE GPS")
                : PhoneSettingsStore.text("GPS NAVİGASYON", "GPS NAVIGATION");
        int titleX = left + inset + hudPxAtGuiScale2(27);
        // The title's width budget is mapW minus room for the badge on the left and the close dot
        // on the right; fitText cuts anything longer.
        PhoneModernText.drawColored(graphics, fitText(title, mapW - hudPxAtGuiScale2(49), hudPxAtGuiScale2(8)),
                titleX, top + hudPxAtGuiScale2(7), hudPxAtGuiScale2(8), 0xFFF3F7FA);
        fillCircle(graphics, titleX + hudPxAtGuiScale2(2), top + hudPxAtGuiScale2(23), hudPxAtGuiScale2(2), 0xFF55D18B);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("CANLI BİRİM ROTASI", "LIVE UNIT ROUTE"),
                titleX + hudPxAtGuiScale2(7), top + hudPxAtGuiScale2(19), hudPxAtGuiScale2(5), 0xFF8297A8);

        int closeRadius = hudPxAtGuiScale2(7);
        // The close circle's right edge lands inset units inside the panel's right edge, on the
        // same centre line as the badge.
        int closeX = right - inset - closeRadius;
        fillCircle(graphics, closeX, badgeY, closeRadius, 0xFF202D38);
        PhoneModernText.drawCenteredColored(graphics, "X", closeX, top + hudPxAtGuiScale2(12), hudPxAtGuiScale2(6), 0xFFD5DEE5);

        int mapLeft = left + inset;
        int mapTop = top + headerH;
        // The frame extends two physical pixels beyond the map on every side, so once the map is
        // drawn over it only a thin accentDark border shows.
        graphics.m_280509_(mapLeft - hudPx(2), mapTop - hudPx(2), mapLeft + mapW + hudPx(2), mapTop + mapH + hudPx(2), accentDark);
        PhoneGpsState.Location target = PhoneGpsState.targetLocation();
        PhoneGpsMapRenderer.drawMinimap(graphics, minecraft, mapLeft, mapTop, mapW, mapH, 0,
                target, true, PhoneGpsMapRenderer.MapStyle.CONTRAST);
        drawCompass(graphics, mapLeft + hudPxAtGuiScale2(10), mapTop + hudPxAtGuiScale2(10), accentDark);

        int footerTop = mapTop + mapH;
        graphics.m_280509_(left + inset, footerTop, right - inset, footerTop + hudPx(1), 0x32FFFFFF);
        PhoneGpsState.Location loc = PhoneGpsState.currentLocation(minecraft);
        // Distance, bearing and ETA appear only when the target shares the player's dimension; a
        // target elsewhere shows its friendlyDimension, and no target shows a current-position
        // label.
        boolean routeHere = target != null && loc.dimension().equals(target.dimension());
        String status;
        int statusColor;
        if (routeHere) {
            // Example: a target 312 blocks to the north-east reads "TARGET  312 BLOCKS  •  NE  •
            // 1:02".
            long distance = Math.round(PhoneGpsState.horizontalDistance(loc, target));
            status = PhoneSettingsStore.text("HEDEF  ", "TARGET  ") + distance
                    + PhoneSettingsStore.text(" BLOK  •  ", " BLOCKS  •  ")
                    + targetDirection(loc, target) + "  •  " + etaLabel(distance);
            statusColor = accent;
        } else if (target != null) {
            status = target.friendlyDimension();
            statusColor = 0xFFFFB84D;
        } else {
            status = PhoneSettingsStore.text("MEVCUT KONUM", "CURRENT POSITION");
            statusColor = 0xFF6BB6FF;
        }
        int statusHeight = hudPxAtGuiScale2(6);
        int coordinateHeight = hudPxAtGuiScale2(7);
        PhoneModernText.drawColored(graphics, fitText(status, mapW, statusHeight),
                left + inset, footerTop + hudPxAtGuiScale2(6), statusHeight, statusColor);
        String coordinates = "X " + loc.x() + "   Z " + loc.z() + "   •   " + facingLabel(minecraft.f_91074_.m_146908_());
        PhoneModernText.drawColored(graphics, fitText(coordinates, mapW, coordinateHeight),
                left + inset, footerTop + hudPxAtGuiScale2(17), coordinateHeight, 0xFFE5EBF0);
        String hint = PhoneSettingsStore.text("X: TAM HARİTAYI AÇ", "X: OPEN FULL MAP");
        PhoneModernText.drawColored(graphics, fitText(hint, mapW, hudPxAtGuiScale2(5)),
                left + inset, footerTop + hudPxAtGuiScale2(30), hudPxAtGuiScale2(5), 0xFF728696);
        graphics.m_280509_(left + radius, bottom - hudPx(2), right - radius, bottom - hudPx(1), accent);
    }

    // Converts physical screen pixels into GUI units for the current GUI scale.
    private static int hudPx(int physicalPixels) {
        Minecraft minecraft = Minecraft.m_91087_();
        // Falls back to scale 1 when there is no client or m_91268_() is null, and clamps scales
        // below 1 up to 1. At scale 2, hudPx(24) = 12; at scale 3, hudPx(1) rounds 0.33 to 0 and
        // max(1, …) lifts it to 1, so no size collapses to zero.
        double guiScale = minecraft != null && minecraft.m_91268_() != null
                ? Math.max(1.0, minecraft.m_91268_().m_85449_())
                : 1.0;
        return Math.max(1, Math.round((float) (physicalPixels / guiScale)));
    }

    /**
     * Sizes written for GUI scale 2 are doubled into physical pixels first: hudPxAtGuiScale2(12)
     * is 12 at scale 2, 8 at scale 3 and 24 at scale 1.
     */
    private static int hudPxAtGuiScale2(int guiScale2Units) {
        return hudPx(guiScale2Units * 2);
    }

    private static void drawRoundedRect(GuiGraphics graphics, int left, int top, int right, int bottom, int radius, int color) {
        if (right <= left || bottom <= top) {
            return;
        }
        // The radius is clamped to half the shorter side and to at least 1: a 10x6 rect with
        // radius 8 uses r = 3.
        int r = Math.max(1, Math.min(radius, Math.min((right - left) / 2, (bottom - top) / 2)));
        // Two overlapping rectangles cover everything but the four r-by-r corners, which the
        // circles fill. Right and bottom centres sit at right - r - 1 so a circle's last column
        // ends at right: (right - r - 1) + r + 1.
        graphics.m_280509_(left + r, top, right - r, bottom, color);
        graphics.m_280509_(left, top + r, right, bottom - r, color);
        fillCircle(graphics, left + r, top + r, r, color);
        fillCircle(graphics, right - r - 1, top + r, r, color);
        fillCircle(graphics, left + r, bottom - r - 1, r, color);
        fillCircle(graphics, right - r - 1, bottom - r - 1, r, color);
    }

    private static void fillCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        for (int y = -radius; y <= radius; y++) {
            // Half-widths follow floor(sqrt(r² − y²)). Radius 2 gives half-widths 0, 1, 2, 1, 0,
            // which are rows 1, 3, 5, 3, 1 units wide; radius 0 gives a single one-unit row.
            int halfWidth = (int) Math.floor(Math.sqrt(radius * radius - y * y));
            graphics.m_280509_(centerX - halfWidth, centerY + y, centerX + halfWidth + 1, centerY + y + 1, color);
        }
    }

    private static void drawLocationPin(GuiGraphics graphics, int centerX, int centerY, int color, int background) {
        int outer = hudPxAtGuiScale2(3);
        fillCircle(graphics, centerX, centerY - hudPx(1), outer, color);
        fillCircle(graphics, centerX, centerY - hudPx(1), Math.max(1, outer / 2), background);
        graphics.m_280509_(centerX - hudPx(1), centerY + outer - hudPx(1),
                centerX + hudPx(1) + 1, centerY + outer + hudPxAtGuiScale2(3), color);
    }

    private static void drawServiceBadge(GuiGraphics graphics, int centerX, int centerY,
                                         EmergencyService service, int accent, int accentDark) {
        int radius = hudPxAtGuiScale2(10);
        fillCircle(graphics, centerX, centerY, radius, 0xFF02070B);
        // Three stacked circles make a dark outer ring, an accentDark ring one physical pixel
        // wide, and an inner disc. The glyph on top depends on the service; anything but POLICE or
        // EMS, including null, gets a pin on an accent disc.
        fillCircle(graphics, centerX, centerY, Math.max(1, radius - hudPx(1)), accentDark);
        fillCircle(graphics, centerX, centerY, Math.max(1, radius - hudPxAtGuiScale2(2)), 0xFF12202B);
        if (service == EmergencyService.POLICE) {
            drawPoliceShield(graphics, centerX, centerY, accent);
        } else if (service == EmergencyService.EMS) {
            drawMedicalBadge(graphics, centerX, centerY, accent);
        } else {
            fillCircle(graphics, centerX, centerY, Math.max(1, radius - hudPxAtGuiScale2(3)), accent);
            drawLocationPin(graphics, centerX, centerY, 0xFFFFFFFF, accent);
        }
    }

    private static void drawPoliceShield(GuiGraphics graphics, int centerX, int centerY, int accent) {
        int unit = hudPxAtGuiScale2(1);
        int top = centerY - unit * 7;
        int height = unit * 14;
        int maximumHalfWidth = unit * 6;
        for (int row = 0; row < height; row++) {
            // The first 5 units of rows keep the full 6-unit half-width, then the half-width
            // shrinks by one per two rows, floored at 2 units. With unit 1, row 13 tapers by 4 to
            // a half-width of 2.
            int taper = row < unit * 5 ? 0 : (row - unit * 5) / 2;
            int half = Math.max(unit * 2, maximumHalfWidth - taper);
            graphics.m_280509_(centerX - half, top + row, centerX + half + 1, top + row + 1, 0xFFF3F8FC);
        }
        int innerTop = top + unit * 2;
        // The inner shape starts 2 units lower, is 5 units shorter and tapers the same way from a
        // 4-unit half-width, leaving a light rim around an accent interior.
        int innerHeight = Math.max(1, height - unit * 5);
        for (int row = 0; row < innerHeight; row++) {
            int taper = row < unit * 3 ? 0 : (row - unit * 3) / 2;
            int half = Math.max(unit, unit * 4 - taper);
            graphics.m_280509_(centerX - half, innerTop + row, centerX + half + 1, innerTop + row + 1, accent);
        }
        fillCircle(graphics, centerX, centerY - unit, Math.max(1, unit * 2), 0xFFF6FAFD);
        graphics.m_280509_(centerX - unit * 3, centerY - unit, centerX + unit * 4, centerY + unit, 0xFF173147);
        graphics.m_280509_(centerX - unit, centerY - unit * 4, centerX + unit, centerY + unit * 3, 0xFF173147);
    }

    private static void drawMedicalBadge(GuiGraphics graphics, int centerX, int centerY, int accent) {
        int unit = hudPxAtGuiScale2(1);
        fillCircle(graphics, centerX, centerY, hudPxAtGuiScale2(7), 0xFFF4F8FA);
        // A bar 5 units wide and 13 tall crosses one 13 wide and 5 tall to form a plus over the
        // light disc.
        graphics.m_280509_(centerX - unit * 2, centerY - unit * 6,
                centerX + unit * 3, centerY + unit * 7, accent);
        graphics.m_280509_(centerX - unit * 6, centerY - unit * 2,
                centerX + unit * 7, centerY + unit * 3, accent);
        fillCircle(graphics, centerX, centerY, Math.max(1, unit), 0xFFF4F8FA);
    }

    private static void drawCompass(GuiGraphics graphics, int centerX, int centerY, int background) {
        int radius = hudPxAtGuiScale2(8);
        fillCircle(graphics, centerX + hudPx(1), centerY + hudPx(1), radius, 0x7A000000);
        fillCircle(graphics, centerX, centerY, radius, background);
        fillCircle(graphics, centerX, centerY, Math.max(1, radius - hudPx(1)), 0xE60A141D);
        PhoneModernText.drawCenteredColored(graphics, "N", centerX, centerY - hudPxAtGuiScale2(5),
                hudPxAtGuiScale2(5), 0xFFF2F6F8);
        int unit = hudPxAtGuiScale2(1);
        for (int row = 0; row < unit * 5; row++) {
            // Rows narrow downward from half-width 2 units at row 0; with unit 1 the half-widths
            // are 2, 1, 1, 0, 0, a wedge under the N label.
            int half = Math.max(0, (unit * 4 - row) / 2);
            graphics.m_280509_(centerX - half, centerY + row, centerX + half + 1, centerY + row + 1, 0xFFFF676F);
        }
    }

    private static int serviceAccent(EmergencyService service) {
        // Any service other than POLICE or EMS, including null, gets the default accent;
        // serviceAccentDark follows the same choice.
        return service == EmergencyService.POLICE ? 0xFF3EA7F5
                : service == EmergencyService.EMS ? 0xFFEC5360 : 0xFF4AAEFF;
    }

    private static int serviceAccentDark(EmergencyService service) {
        return service == EmergencyService.POLICE ? 0xFF165A88
                : service == EmergencyService.EMS ? 0xFF87303A : 0xFF235A7E;
    }

    private static String targetDirection(PhoneGpsState.Location current, PhoneGpsState.Location target) {
        // The bearing is measured clockwise from north (negative Z) towards east (positive X) as
        // atan2(dx, −dz). dx 10, dz −10 gives 45°, index 1, NE; dx −10, dz 0 gives −90°,
        // round(−2), floorMod to 6, W.
        double angle = Math.toDegrees(Math.atan2((double) target.x() - current.x(), -(double) target.z() + current.z()));
        int index = Math.floorMod((int) Math.round(angle / 45.0), 8);
        String[] turkish = {"K", "KD", "D", "GD", "G", "GB", "B", "KB"};
        String[] english = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        return PhoneSettingsStore.text(turkish[index], english[index]);
    }

    private static String facingLabel(float yaw) {
        // Index 0 covers yaw near 0, which faces south in Minecraft, so this table starts at S.
        // Adding 22.5 centres each 45° sector: yaw 90 gives floor(2.5) = 2, W; yaw −90 gives
        // floor(−1.5) = −2, floorMod to 6, E. floorMod also handles yaw past ±360.
        int index = Math.floorMod((int) Math.floor((yaw + 22.5F) / 45.0F), 8);
        String[] turkish = {"G", "GB", "B", "KB", "K", "KD", "D", "GD"};
        String[] english = {"S", "SW", "W", "NW", "N", "NE", "E", "SE"};
        return PhoneSettingsStore.text("YÖN " + turkish[index], "HDG " + english[index]);
    }

    private static String etaLabel(long distance) {
        // Uses 5 blocks per second and a one-second minimum: 312 blocks gives round(62.4) = 62 s,
        // shown as "1:02", and 0 blocks shows "0:01". Locale.ROOT keeps the output free of
        // locale-specific formatting.
        long seconds = Math.max(1L, Math.round(distance / 5.0));
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }

    private static String fitText(String value, int maxWidth, int height) {
        String text = value == null ? "" : value;
        if (PhoneModernText.width(text, height) <= maxWidth) {
            return text;
        }
        String suffix = "...";
        int end = text.length();
        // Drops one trailing character at a time and re-measures with "..." appended until it
        // fits. If even "..." alone is too wide, "..." is returned anyway; a null value is treated
        // as empty.
        while (end > 0 && PhoneModernText.width(text.substring(0, end) + suffix, height) > maxWidth) {
            end--;
        }
        return end <= 0 ? suffix : text.substring(0, end) + suffix;
    }
}
