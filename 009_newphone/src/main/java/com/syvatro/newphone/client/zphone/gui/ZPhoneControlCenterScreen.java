/*
 * Draws an animated control-center sheet over an optional background screen and turns clicks and
 * drags into settings toggles, media commands and slider values. revealProgress is the one source
 * of the sheet's openness, chosen by priority: closing animation, live dismiss drag, rebound
 * animation, fully open, then the opening animation. Dragging upward lowers the reveal; releasing
 * either starts the close animation or rebounds to fully open, and the periodic update finishes
 * both once their durations pass. Closing always ends in returnToSourceNow, which runs once and
 * goes back to the background screen or to the home screen.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneMusicPlayerState;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class ZPhoneControlCenterScreen extends AbstractZPhoneScreen {
    private static final long OPEN_DURATION_MS  = 560L;
    private static final long CLOSE_DURATION_MS = 300L;
    private static final long REBOUND_DURATION_MS = 220L;

    /**
     * Screen drawn underneath the sheet and returned to on close; null means the wallpaper is
     * drawn and the home screen is opened instead.
     */
    private final Screen backgroundScreen;
    private final long openedAt;
    private final float initialReveal;

    private boolean fullyRevealed;
    private boolean draggingBrightness;
    private boolean draggingVolume;

    private boolean dismissTracking;
    private double dismissStartY;
    private double dismissDistance;
    private float dismissBaseReveal = 1.0F;
    /**
     * Reveal value shown during a dismiss drag, derived from dismissBaseReveal minus the upward
     * drag distance.
     */
    private float dismissReveal     = 1.0F;

    private boolean closing;
    private long closeStartedAt;
    private float closeStartReveal = 1.0F;
    /**
     * Set once the exit navigation has run, so later ticks or close requests do nothing.
     */
    private boolean closeCompleted;

    private boolean rebounding;
    private long reboundStartedAt;
    private float reboundStartReveal = 1.0F;

    public ZPhoneControlCenterScreen() {
        this(null, 0.0F);
    }

    public ZPhoneControlCenterScreen(Screen backgroundScreen, boolean alreadyRevealed) {
        // Maps the flag to a start reveal of 1 (already open, no opening animation) or 0 (slide in
        // from closed).
        this(backgroundScreen, alreadyRevealed ? 1.0F : 0.0F);
    }

    public ZPhoneControlCenterScreen(Screen backgroundScreen, float initialReveal) {
        super(Component.m_237113_(PhoneSettingsStore.text("Kontrol Merkezi", "Control Center")));
        this.backgroundScreen = backgroundScreen;
        this.initialReveal    = clamp(initialReveal);
        this.dismissReveal    = this.initialReveal;
        // Values at or above 0.999 count as fully open, the same threshold the click handler uses
        // to accept input.
        this.fullyRevealed    = this.initialReveal >= 0.999F;
        this.openedAt         = System.currentTimeMillis();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Renders the source screen first so the sheet appears over it, guarding against a screen
        // that lists itself as its own background.
        if (backgroundScreen != null && backgroundScreen != this) {
            backgroundScreen.m_88315_(g, mouseX, mouseY, partialTick);
            g.m_280262_();
        } else {
            m_280273_(g);
            drawWallpaper(g);
        }

        g.m_280168_().m_85836_();
        // Pushes everything after this forward on the depth axis so the overlay draws above the
        // background screen's content.
        g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);

        float reveal = revealProgress();
        drawControlCenterScrim(g, reveal);

        // Bottom edge of the visible band; reveal 0.5 gives y(8 + 297) = y(305), and reveal 0
        // gives y(8), which skips the sheet entirely.
        int revealBottom = y((float) (8 + Math.round(594 * reveal)));
        if (revealBottom > y(8)) {
            beginOverlayLayer(g);
            g.m_280588_(x(8), y(8), x(292), revealBottom);
            // Slides the sheet up by as much as size(138) when nearly closed, so it moves down
            // into place as it is revealed while also being cut off at revealBottom.
            int sheetOffsetY = -Math.round(size(138) * (1.0F - reveal));
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(0.0F, sheetOffsetY, 0.0F);
            drawRoundedRect(g, x(8), y(8), x(292), y(602), size(23), 0xE20A1018);
            finishOverlayBackground(g);
            drawControls(g, mouseX, mouseY);
            g.m_280262_();
            g.m_280168_().m_85849_();
            g.m_280618_();
        }

        drawHomeIndicator(g);
        drawFrame(g);
        g.m_280262_();
        g.m_280168_().m_85849_();
    }

    private float revealProgress() {
        long now = System.currentTimeMillis();

        // Closing fades from the reveal at release to 0 with smoothstep easing; raw 0.5 gives
        // eased 0.5, so a close from 1.0 shows 0.5 halfway through.
        if (closing) {
            float raw    = clamp((now - closeStartedAt) / (float) CLOSE_DURATION_MS);
            float eased  = raw * raw * (3.0F - 2.0F * raw);
            return closeStartReveal * (1.0F - eased);
        }

        if (dismissTracking) {
            return dismissReveal;
        }

        if (rebounding) {
            float raw = clamp((now - reboundStartedAt) / (float) REBOUND_DURATION_MS);
            // Ease-out cubic: raw 0.5 gives 1 - 0.125 = 0.875, so a rebound from 0.6 shows 0.95 at
            // its midpoint.
            float eased = 1.0F - (1.0F - raw) * (1.0F - raw) * (1.0F - raw);
            return reboundStartReveal + (1.0F - reboundStartReveal) * eased;
        }

        if (fullyRevealed) return 1.0F;

        float raw   = clamp((now - openedAt) / (float) OPEN_DURATION_MS);
        // Side effect: once the opening animation ends, fullyRevealed is latched so later calls
        // skip the time math.
        if (raw >= 1.0F) { fullyRevealed = true; return 1.0F; }
        // Smoothstep from initialReveal to 1; raw 0.25 gives eased 0.15625.
        float eased = raw * raw * (3.0F - 2.0F * raw);
        return initialReveal + (1.0F - initialReveal) * eased;
    }

    private void drawControls(GuiGraphics g, int mouseX, int mouseY) {
        drawControlCenterContents(g, mouseX, mouseY);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Swallows every click while the close animation runs.
        if (closing) return true;
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (button != 0) return false;
        // Ignores taps until the sheet is effectively fully open, but still consumes them.
        if (revealProgress() < 0.999F) return true;

        if (inside(mouseX, mouseY, 25, 54, 78, 108)) {
            PhoneSettingsStore.setAirplaneMode(!PhoneSettingsStore.airplaneMode());
            return true;
        }
        if (inside(mouseX, mouseY, 85, 54, 139, 108)) {
            PhoneSettingsStore.setWifiEnabled(!PhoneSettingsStore.wifiEnabled());
            return true;
        }
        if (inside(mouseX, mouseY, 25, 114, 78, 169)) {
            PhoneSettingsStore.setBluetoothEnabled(!PhoneSettingsStore.bluetoothEnabled());
            return true;
        }
        if (inside(mouseX, mouseY, 85, 114, 139, 169)) {
            // Enables notifications when they are off or the volume is effectively muted; for
            // example notifications on with volume 0 yields enable = true and the volume is raised
            // to 0.5, otherwise a tap turns them off.
            boolean enable = !PhoneSettingsStore.messageNotifications()
                    || PhoneSettingsStore.phoneVolume() <= 0.01F;
            PhoneSettingsStore.setMessageNotifications(enable);
            if (enable && PhoneSettingsStore.phoneVolume() <= 0.01F) {
                PhoneSettingsStore.setPhoneVolume(0.5F);
            }
            return true;
        }
        if (inside(mouseX, mouseY, 18, 197, 107, 353)) {
            PhoneSettingsStore.setDoNotDisturb(!PhoneSettingsStore.doNotDisturb());
            return true;
        }

        // Media player controls
        if (inside(mouseX, mouseY, 163, 128, 199, 171)) {
            PhoneMusicPlayerState.previous();
            return true;
        }
        if (inside(mouseX, mouseY, 199, 128, 239, 171)) {
            PhoneMusicPlayerState.toggle();
            return true;
        }
        if (inside(mouseX, mouseY, 239, 128, 275, 171)) {
            PhoneMusicPlayerState.next();
            return true;
        }

        // Sliders
        if (inside(mouseX, mouseY, 117, 197, 190, 353)) {
            draggingBrightness = true;
            updateBrightness(mouseY);
            return true;
        }
        if (inside(mouseX, mouseY, 201, 197, 274, 353)) {
            draggingVolume = true;
            updateVolume(mouseY);
            return true;
        }

        // Notification center shortcut
        if (inside(mouseX, mouseY, 18, 367, 282, 445)) {
            // Opens the notification center by setting the screen directly rather than through
            // PhoneNavigationState.
            f_96541_.m_91152_(new ZPhoneNotificationCenterScreen());
            return true;
        }

        // Left clicks that hit no control are still consumed.
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (button != 0) return false;
        if (closing) return true;
        // An active slider drag takes priority over dismiss tracking, so moving vertically on a
        // slider never closes the sheet.
        if (draggingBrightness) { updateBrightness(mouseY); return true; }
        if (draggingVolume)     { updateVolume(mouseY);     return true; }

        // The drag's previous position becomes the start point, so the first motion step already
        // counts toward the distance.
        double previousY = mouseY - dragY;
        if (!dismissTracking) {
            float currentReveal = revealProgress();
            dismissTracking   = true;
            dismissStartY     = previousY;
            dismissDistance   = 0.0D;
            dismissBaseReveal = currentReveal;
            dismissReveal     = dismissBaseReveal;
            // A new drag interrupts a running rebound and starts from the reveal currently shown.
            rebounding        = false;
        }
        // Only upward travel counts; dragging below the start point leaves the distance at 0.
        dismissDistance = Math.max(0.0D, dismissStartY - mouseY);
        // The reveal drops by the distance as a fraction of the sheet height; dragging up
        // size(297) from 1.0 gives 0.5.
        dismissReveal = clamp(dismissBaseReveal - (float)(dismissDistance / Math.max(1.0, size(594))));
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button != 0) return false;
        if (draggingBrightness) { draggingBrightness = false; return true; }
        if (draggingVolume)     { draggingVolume     = false; return true; }
        if (dismissTracking) {
            float releasedReveal  = dismissReveal;
            double releasedDistance = dismissDistance;
            dismissTracking = false;
            dismissDistance = 0.0D;
            // The close threshold is the larger of 38 pixels and size(58); shorter drags rebound
            // to fully open.
            if (releasedDistance >= Math.max(38.0, size(58))) {
                requestClose(releasedReveal);
            } else {
                startRebound(releasedReveal);
            }
            return true;
        }
        return true;
    }

    private void updateBrightness(double mouseY) {
        // Maps the slider span from y(197) at the top to y(353) at the bottom onto 1 to 0, so the
        // midpoint gives 0.5; the divisor is at least 1 to avoid dividing by zero.
        float p = 1.0F - (float)((mouseY - y(197)) / Math.max(1.0, y(353) - y(197)));
        // Brightness keeps a floor of 0.05, while volume below may reach 0.
        PhoneSettingsStore.setBrightness(Math.max(0.05F, Math.min(1.0F, p)));
    }

    private void updateVolume(double mouseY) {
        float p = 1.0F - (float)((mouseY - y(197)) / Math.max(1.0, y(353) - y(197)));
        PhoneSettingsStore.setPhoneVolume(Math.max(0.0F, Math.min(1.0F, p)));
    }

    private void startRebound(float fromReveal) {
        rebounding        = true;
        reboundStartReveal = clamp(fromReveal);
        reboundStartedAt  = System.currentTimeMillis();
    }

    /**
     * Guarded so repeated Escape presses or releases don't restart the close; it also cancels any
     * slider, drag or rebound in progress.
     */
    private void requestClose(float fromReveal) {
        if (closing || closeCompleted) return;
        draggingBrightness = false;
        draggingVolume     = false;
        dismissTracking    = false;
        rebounding         = false;
        closing            = true;
        closeStartReveal   = clamp(fromReveal);
        closeStartedAt     = System.currentTimeMillis();
    }

    private void returnToSourceNow() {
        // Runs at most once, and does nothing while the client reference is null.
        if (f_96541_ == null || closeCompleted) return;
        closeCompleted = true;
        if (backgroundScreen != null && backgroundScreen != this) {
            PhoneNavigationState.returnTo(f_96541_, backgroundScreen);
        } else {
            ZPhoneClient.openHomeScreen();
        }
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // Ends the rebound once its duration has passed and latches the fully open state that
        // revealProgress falls back to.
        if (rebounding && System.currentTimeMillis() - reboundStartedAt >= REBOUND_DURATION_MS) {
            rebounding = false;
            fullyRevealed = true;
        }
        // The exit happens here rather than in drawing, once the close duration has elapsed.
        if (closing && System.currentTimeMillis() - closeStartedAt >= CLOSE_DURATION_MS) {
            returnToSourceNow();
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            // Key code 256 (GLFW Escape) starts the animated close from whatever reveal is
            // showing, including mid-open.
            requestClose(revealProgress());
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private static float clamp(float value) {
        return Math.max(0.0F, Math.min(1.0F, value));
    }
}
