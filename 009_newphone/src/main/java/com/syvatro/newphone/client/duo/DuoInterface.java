/*
 * Shared drawing and hit-testing helpers for the two-panel Duo phone screens, all working in fixed
 * design coordinates that a DuoLayout.Surface maps to screen pixels. Screens call layout to get
 * the surface, then draw with text and round, which the wallpaper, status, frame and notices
 * helpers also use for every card and label. device draws the 3D folding device and the player's
 * arms from the current unfold progress, and frame lays the chrome, notification banner, tap
 * ripple and brightness dimming on top. click tests the same regions that frame and companion
 * draw, so the two must stay aligned.
 */
package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneNotificationFeed;
import com.syvatro.newphone.client.gui.PhoneTimeDisplay;
import com.syvatro.newphone.client.gui.PhoneWallpaperCatalog;
import com.syvatro.newphone.client.gui.PhoneWallpaperRenderer;
import com.syvatro.newphone.client.settings.PhonePrivacyStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhonePinScreen;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCallScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneNotificationCenterScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneSetupScreen;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/** Reusable Duo interface primitives shared by the Duo screens. */
public final class DuoInterface {
    /**
     * Colors are packed ARGB; CARD's alpha byte 0xBD leaves cards translucent over the wallpaper.
     */
    public static final int INK = 0xFFF4F6FC;
    public static final int MUTED = 0xFFA8B1C1;
    public static final int CARD = 0xBD222D42;
    public static final int ACCENT = 0xFFB8CCFF;

    private DuoInterface() {
    }

    /**
     * Returns whichever of the two strings the settings store selects for the current language.
     */
    public static String tr(String turkish, String english) {
        return PhoneSettingsStore.text(turkish, english);
    }

    /**
     * Every caller passes the current screen size, so the surface is recomputed on each frame or
     * click and follows both window resizes and the scale preference.
     */
    public static DuoLayout.Surface layout(int width, int height) {
        return DuoLayout.fit(width, height, PhoneSettingsStore.phoneScale());
    }

    /**
     * Wide screens (home, lock, transition) draw across the whole canvas, so they get the
     * full-width wallpaper and no companion panel.
     */
    public static boolean wide(AbstractZPhoneScreen screen) {
        return screen instanceof DuoHomeScreen || screen instanceof DuoLockScreen || screen instanceof DuoTransitionScreen;
    }

    /**
     * Lock, PIN and setup screens count as locked, as does any screen while the session is not
     * unlocked; this hides notification bodies when previews are off and blocks the companion taps
     * in click.
     */
    public static boolean locked(AbstractZPhoneScreen screen) {
        return screen instanceof DuoLockScreen || screen instanceof AbstractZPhonePinScreen
                || screen instanceof ZPhoneSetupScreen || !ZPhoneClient.isSessionUnlocked();
    }

    /**
     * Pushes the pose, moves it one unit forward on z so the text lands above cards drawn at the
     * same depth, and pops in finally so the stack stays balanced even if drawing throws. Position
     * and box size are in design units.
     */
    public static void text(GuiGraphics g, DuoLayout.Surface s, String value, int x, int y, int height, int width, int color) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 1);
        try {
            PhoneModernText.drawColoredFitted(g, value, s.x(x), s.y(y), s.size(height), s.size(width), color);
        } finally {
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Fills a rounded rectangle one pixel row at a time, narrowing the rows near the top and
     * bottom by the corner-circle inset. The radius is at least one pixel; if it is more than half
     * the height, the top and bottom bands overlap and the top test wins.
     */
    public static void round(GuiGraphics g, DuoLayout.Surface s, int x, int y, int width, int height, int radius, int color) {
        int left = s.x(x);
        int top = s.y(y);
        int right = s.x(x + width);
        int bottom = s.y(y + height);
        int r = Math.max(1, s.size(radius));
        for (int py = top; py < bottom; py++) {
            // dy is the row's distance from the corner circle's center: r on the outermost row,
            // falling to 1 on the last curved row, and 0 across the straight middle section.
            int dy = py < top + r ? top + r - py : py >= bottom - r ? py - (bottom - r - 1) : 0;
            // The inset is r minus the circle's half-chord at that height. With r = 11, the
            // outermost row (dy 11) is inset by 11, and the row with dy 1 by 11 - floor(sqrt(120))
            // = 1.
            int inset = dy == 0 ? 0 : r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            g.m_285944_(RenderType.m_286086_(), left + inset, py, right - inset, py + 1, color);
        }
    }

    /**
     * Renders the 3D device and the player's arms in screen space, placed from the unfold
     * progress: open is 1 when fully unfolded and closed is its complement. The arms and the mesh
     * each get their own push and pop, so transforms do not leak between them.
     */
    public static void device(GuiGraphics g, DuoLayout.Surface s) {
        Minecraft mc = Minecraft.m_91087_();
        PoseStack pose = g.m_280168_();
        g.m_280262_();
        float open = DuoAnimation.unfold();
        float closed = 1f - open;
        // Draw the player's own arms holding each half of the device; they move inward as it folds.
        if (mc.f_91074_ != null && mc.m_91290_().m_114382_(mc.f_91074_) instanceof PlayerRenderer renderer) {
            for (boolean right : new boolean[] {false, true}) {
                pose.m_85836_();
                // Arm anchors slide with the fold: fully open, the left arm sits at design x 29
                // and the right at 591; fully closed, they move to 187 and 461.
                pose.m_252880_(s.x(Math.round(right ? 591f - 130f * closed : 29f + 158f * closed)), s.y(599f), -85f);
                // Scales the arm to 160 design units with the z axis negated.
                pose.m_85841_(s.size(160f), s.size(160f), -s.size(160f));
                // Tilt each arm inward, mirrored for the two sides.
                pose.m_252781_(Axis.f_252403_.m_252977_(right ? -14f : 14f));
                if (right) {
                    // Right and left arms use separate renderer calls, both with the full-bright
                    // packed light 0xF000F0 so world lighting does not darken them.
                    renderer.m_117770_(pose, g.m_280091_(), 0xF000F0, mc.f_91074_);
                } else {
                    renderer.m_117813_(pose, g.m_280091_(), 0xF000F0, mc.f_91074_);
                }
                pose.m_85849_();
            }
        }
        pose.m_85836_();
        // The device mesh shifts toward the right half while folding.
        pose.m_252880_(s.x(310 + Math.round(158f * closed)), s.y(305), -40f);
        // The mesh is scaled by the same factor as the 2D layout and gets the same open value that
        // places the arms.
        pose.m_85841_(s.scale(), s.scale(), s.scale());
        DuoMesh.render(pose, g.m_280091_(), 0xF000F0, OverlayTexture.f_118083_, open);
        pose.m_85849_();
        g.m_280262_();
    }

    /**
     * Fills the app width (300) or the full canvas width (620) with the lock or home wallpaper,
     * chosen by lock. A chosen gallery photo is used when its texture loads; otherwise the catalog
     * image for the stored index is drawn.
     */
    public static void wallpaper(GuiGraphics g, DuoLayout.Surface s, boolean wide, boolean lock) {
        int width = wide ? DuoLayout.WIDTH : DuoLayout.APP_WIDTH;
        Minecraft mc = Minecraft.m_91087_();
        Path photo = PhoneSettingsStore.wallpaperPhoto(lock);
        // photo is null when none is set, and a null texture here also falls through to the
        // catalog image.
        PhoneGalleryStore.GalleryTexture texture = photo == null ? null : PhoneGalleryStore.textureFor(mc, photo);
        if (texture != null) {
            PhoneWallpaperRenderer.blitCover(g, texture.location(), s.x(0), s.y(0), s.x(width),
                    s.y(DuoLayout.HEIGHT), texture.width(), texture.height());
        } else {
            // The catalog path passes fixed 450 by 915 source dimensions to blitCover in place of
            // a texture's reported size.
            PhoneWallpaperRenderer.blitCover(g, PhoneWallpaperCatalog.texture(PhoneSettingsStore.wallpaperIndex(lock)),
                    s.x(0), s.y(0), s.x(width), s.y(DuoLayout.HEIGHT), 450, 915);
        }
        // A semi-transparent dark-blue wash (alpha 0x88) is laid over the wallpaper before any
        // text or cards.
        g.m_280509_(s.x(0), s.y(0), s.x(width), s.y(DuoLayout.HEIGHT), 0x88202B41);
        if (wide) {
            // On wide screens a darker strip from design x 302 to 318 marks the hinge between the
            // left panel (0 to 300) and the right panel starting at RIGHT = 320.
            g.m_280509_(s.x(302), s.y(0), s.x(318), s.y(DuoLayout.HEIGHT), 0xAA070B10);
        }
    }

    /**
     * Status row: clock on the left, a dark pill in the middle showing the call, DND or idle
     * state, and the connectivity label on the right.
     */
    public static void status(GuiGraphics g, DuoLayout.Surface s) {
        text(g, s, PhoneTimeDisplay.time(false), 20, 17, 9, 72, INK);
        round(g, s, 118, 12, 64, 23, 11, 0xFF0A0D15);
        // An active call takes priority over Do Not Disturb; with neither, the pill shows a plain
        // dot, and it is drawn green only during a call.
        String active = PhoneClientData.hasCall() ? tr("Arama", "Call") : PhoneSettingsStore.doNotDisturb() ? "DND" : "●";
        text(g, s, active, 130, 18, 7, 44, PhoneClientData.hasCall() ? 0xFF7CE1A3 : MUTED);
        // Airplane mode overrides the Wi-Fi label; with both airplane mode and Wi-Fi off, three
        // dots are shown.
        text(g, s, PhoneSettingsStore.airplaneMode() ? tr("Uçuş", "Airplane") : PhoneSettingsStore.wifiEnabled() ? "Wi-Fi" : "···", 231, 18, 7, 53, INK);
    }

    /**
     * Draws the chrome over a Duo screen, so it belongs after the screen's own drawing. The pose
     * is pushed 300 units toward the viewer and popped in finally, keeping everything here above
     * the screen content.
     */
    public static void frame(GuiGraphics g, DuoLayout.Surface s, AbstractZPhoneScreen currentScreen) {
        g.m_280262_();
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 300);
        try {
            // Narrow app screens get the companion panel on the right; wide screens fill that
            // space themselves.
            if (!wide(currentScreen)) {
                companion(g, s, currentScreen);
            }
            // The home bar and the fold chevron sit on the HOME and FOLD regions that click
            // hit-tests.
            round(g, s, DuoLayout.HOME.x(), DuoLayout.HOME.y() + 2, DuoLayout.HOME.width(), 4, 2, 0xE6FFFFFF);
            text(g, s, "⌄", DuoLayout.FOLD.x() + 14, DuoLayout.FOLD.y() + 2, 13, 25, MUTED);
            // The banner over the right panel shows the current notice; its body becomes a generic
            // line while locked with previews off, and newlines are flattened to spaces so it fits
            // one line.
            PhoneNotificationFeed.Notice notice = DuoNotifications.current();
            if (notice != null) {
                round(g, s, 338, 48, 264, 59, 17, 0xF231405B);
                text(g, s, notice.title(), 353, 59, 10, 234, INK);
                text(g, s, locked(currentScreen) && !PhonePrivacyStore.previews()
                        ? tr("Yeni bildirim", "New notification") : notice.body().replace('\n', ' '), 353, 82, 8, 234, MUTED);
            }
            // Tap ripple: while progress p is below 1 and animations are on, a circle grows from
            // radius 4 to 16 and fades. For p = 0.5 the radius is 4 + 6 = 10 and the alpha byte is
            // (int)(0.5 * 65) = 32.
            float p = DuoAnimation.tapProgress();
            if (p < 1f && PhoneSettingsStore.animationsEnabled()) {
                int radius = 4 + Math.round(p * 12f);
                round(g, s, DuoAnimation.tapX() - radius, DuoAnimation.tapY() - radius, radius * 2, radius * 2, radius, ((int) ((1f - p) * 65f) << 24) | 0xFFFFFF);
            }
            float brightness = PhoneSettingsStore.brightness();
            // Brightness is clamped to 0.05..1, and its shortfall from 1 scales to an alpha of at
            // most 190: brightness 1 gives 0 and skips the overlay, 0.5 gives 95, and 0 (clamped
            // to 0.05) gives round(180.5) = 181, so the screen never goes fully black.
            int alpha = Math.round((1f - Math.max(.05f, Math.min(1f, brightness))) * 190f);
            if (alpha > 0) {
                g.m_280509_(s.x(0), s.y(0), s.x(DuoLayout.WIDTH), s.y(DuoLayout.HEIGHT), alpha << 24);
            }
        } finally {
            g.m_280262_();
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Right-hand panel for narrow app screens. When locked it shows only a lock message and
     * returns early; otherwise it draws a call or notifications card, up to four notices and the
     * quick-switch tiles.
     */
    private static void companion(GuiGraphics g, DuoLayout.Surface s, AbstractZPhoneScreen currentScreen) {
        g.m_285944_(RenderType.m_286086_(), s.x(DuoLayout.RIGHT), s.y(0), s.x(DuoLayout.WIDTH), s.y(DuoLayout.HEIGHT), 0xFF131B2B);
        text(g, s, "iPhone Duo", 342, 22, 17, 210, INK);
        if (locked(currentScreen)) {
            text(g, s, tr("Kilitli", "Locked"), 342, 89, 18, 240, INK);
            text(g, s, tr("Devam etmek için kilidi aç.", "Unlock to continue."), 342, 125, 9, 240, MUTED);
            return;
        }
        // This card covers the same rectangle as DuoLayout.NOTIFICATIONS, which click uses to open
        // the call or notification center screen.
        round(g, s, 340, 55, 260, 46, 14, CARD);
        text(g, s, PhoneClientData.hasCall() ? PhoneClientData.callPeerName() : tr("Bildirimler", "Notifications"), 356, 72, 11, 225, INK);
        notices(g, s, 342, 124, 4, false);
        text(g, s, tr("HIZLI GEÇİŞ", "QUICK SWITCH"), 342, 411, 8, 238, MUTED);
        // This app order must match the array in click, since both index the same quickSwitch
        // regions; index 3 lands at design (470, 503).
        PhoneApp[] apps = {PhoneApp.PHONE, PhoneApp.MESSAGES, PhoneApp.GALLERY, PhoneApp.MARKETPLACE};
        for (int i = 0; i < apps.length; i++) {
            DuoLayout.Region region = DuoLayout.quickSwitch(i);
            int x = region.x();
            int y = region.y();
            round(g, s, x, y, region.width(), region.height(), 13, CARD);
            text(g, s, apps[i].displayName(), x + 12, y + 21, 8, 94, INK);
        }
    }

    /**
     * Lists up to count notices from (x, y), each on a 61-high card spaced 69 apart; with count 4
     * at y = 124 the last card starts at 331. An empty feed draws one placeholder card instead,
     * worded for Do Not Disturb when it is on. locked hides bodies only while previews are off.
     */
    public static void notices(GuiGraphics g, DuoLayout.Surface s, int x, int y, int count, boolean locked) {
        List<PhoneNotificationFeed.Notice> entries = PhoneNotificationFeed.entries(true);
        if (entries.isEmpty()) {
            round(g, s, x, y, 256, 74, 16, CARD);
            text(g, s, PhoneSettingsStore.doNotDisturb() ? tr("Rahatsız Etme", "Do Not Disturb")
                    : tr("Her şey güncel", "You're all caught up"), x + 16, y + 19, 12, 224, INK);
            text(g, s, tr("Bildirimlerin burada görünür.", "Your notifications appear here."), x + 16, y + 45, 8, 224, MUTED);
        }
        for (int i = 0; i < Math.min(count, entries.size()); i++) {
            PhoneNotificationFeed.Notice n = entries.get(i);
            int top = y + i * 69;
            round(g, s, x, top, 256, 61, 15, CARD);
            text(g, s, n.title(), x + 14, top + 12, 10, 226, INK);
            text(g, s, locked && !PhonePrivacyStore.previews() ? tr("Yeni bildirim", "New notification")
                    : n.body().replace('\n', ' '), x + 14, top + 33, 8, 226, MUTED);
        }
    }

    /**
     * Handles left clicks on the shared chrome and reports whether it used them. The fold button
     * works on every screen; the home bar, notifications card and quick-switch tiles work only on
     * narrow, unlocked screens. Other mouse buttons return false.
     */
    public static boolean click(AbstractZPhoneScreen screen, int width, int height, double mx, double my, int button) {
        if (button != 0) {
            return false;
        }
        DuoLayout.Surface s = layout(width, height);
        Minecraft mc = Minecraft.m_91087_();
        if (s.inside(mx, my, DuoLayout.FOLD)) {
            DuoTransitionScreen.close(mc);
            return true;
        }
        if (!wide(screen) && !locked(screen)) {
            if (s.inside(mx, my, DuoLayout.HOME)) {
                ZPhoneClient.openHomeScreen();
                return true;
            }
            if (s.inside(mx, my, DuoLayout.NOTIFICATIONS)) {
                PhoneNavigationState.open(mc, screen, PhoneClientData.hasCall() ? new ZPhoneCallScreen() : new ZPhoneNotificationCenterScreen());
                return true;
            }
            // Any click inside the right panel returns true, even when it misses every tile, so
            // the caller treats it as handled.
            if (mx >= s.x(DuoLayout.RIGHT) && mx <= s.x(DuoLayout.WIDTH) && my >= s.y(0) && my <= s.y(DuoLayout.HEIGHT)) {
                PhoneApp[] apps = {PhoneApp.PHONE, PhoneApp.MESSAGES, PhoneApp.GALLERY, PhoneApp.MARKETPLACE};
                for (int i = 0; i < apps.length; i++) {
                    // The tiles do not overlap, so at most one opens an app.
                    if (s.inside(mx, my, DuoLayout.quickSwitch(i))) {
                        ZPhoneClient.openSharedApp(apps[i], screen);
                    }
                }
                return true;
            }
            return false;
        }
        return false;
    }
}
