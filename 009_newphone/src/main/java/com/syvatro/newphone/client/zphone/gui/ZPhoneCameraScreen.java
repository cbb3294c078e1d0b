/*
 * Shows a full-screen camera overlay on top of the live world. It zooms by lowering the game's FOV
 * option and takes a screenshot that goes into the phone gallery. While open it hides the HUD,
 * forces the movement keys to follow the physical keyboard so the player can still walk, and draws
 * the chrome with hand-rolled rounded rectangles and circles scaled by ui. A capture closes this
 * screen, waits, shoots and then reopens a fresh instance carrying the preserved zoom. Before
 * that, other screens may first take the photo through their pending-capture hooks.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneBlockPostProfileEditScreen;
import com.syvatro.newphone.client.gui.PhoneBlockPostScreen;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneGuiScaleState;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.sound.PhoneSoundManager;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;

public final class ZPhoneCameraScreen extends Screen implements ZPhoneUiScreen {
    /**
     * FOV bounds and step in degrees; with Q/E each press moves 10, so from 70 the reachable
     * values are 30..110 in steps of ten.
     */
    private static final int MIN_FOV = 30;
    private static final int MAX_FOV = 110;
    private static final int ZOOM_STEP = 10;

    /**
     * Option value saved when the camera opened, restored on exit and used as the 1.0x reference
     * for the zoom label.
     */
    private final int originalFov;
    private final boolean originalHideGui;
    private int currentFov;
    /**
     * Wall-clock millisecond deadlines; the flash and the status pill draw only while
     * System.currentTimeMillis() has not passed them.
     */
    private long captureFlashUntil;
    private long statusUntil;
    private String statusText = "";
    /**
     * Set only by capturePhoto so that closing the screen for the screenshot does not restore the
     * FOV and HUD flag; the reopened instance reapplies them.
     */
    private boolean keepZoomWhenRemoved;
    /**
     * True once the key mappings have been driven from the keyboard, so releaseMovementKeys only
     * clears keys this screen set.
     */
    private boolean movementKeysForced;

    /**
     * Opening fresh means no zoom yet: original and current FOV both come from the live option,
     * giving a 1.0x label.
     */
    public ZPhoneCameraScreen() {
        this(currentGameFov(), currentGameFov(), currentHideGui());
    }

    /**
     * Used by reopenAfterCapture to carry the zoom across a capture; both FOVs are clamped, so an
     * option of 120 is stored as 110.
     */
    private ZPhoneCameraScreen(int originalFov, int currentFov, boolean originalHideGui) {
        super(Component.m_237113_(PhoneSettingsStore.text("Kamera", "Camera")));
        this.originalFov = clampFov(originalFov);
        this.currentFov = clampFov(currentFov);
        this.originalHideGui = originalHideGui;
    }

    private static boolean currentHideGui() {
        Minecraft minecraft = Minecraft.m_91087_();
        return minecraft != null && minecraft.f_91066_.f_92062_;
    }

    private static int currentGameFov() {
        Minecraft minecraft = Minecraft.m_91087_();
        // Falls back to 70 when no client instance exists.
        return minecraft == null ? 70 : ((Integer) minecraft.f_91066_.m_231837_().m_231551_()).intValue();
    }

    private static int clampFov(int value) {
        return Math.max(MIN_FOV, Math.min(MAX_FOV, value));
    }

    /**
     * Returning false keeps the game running behind the camera instead of pausing it.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Reapplies the zoomed FOV and forces the HUD hidden each time the screen is added.
     */
    @Override
    public void m_274333_() {
        super.m_274333_();
        applyCurrentFov();
        if (f_96541_ != null) {
            f_96541_.f_91066_.f_92062_ = true;
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        if (f_96541_ != null) {
            // Grabs the mouse and sets the client's screen field to this instance, so the view
            // follows the mouse while this screen is open.
            f_96541_.f_91067_.m_91601_();
            f_96541_.f_91080_ = this;

            applyCurrentFov();
            f_96541_.f_91066_.f_92062_ = true;
            // Movement is synced right away so keys already held keep moving the player instead of
            // waiting for the first tick.
            syncMovementKeys();
            movementKeysForced = true;
        }
    }

    /**
     * Clears forced keys first; without that a key held at close could stay pressed. FOV and HUD
     * flag return to their opening values unless a capture is in flight.
     */
    @Override
    public void m_7861_() {
        releaseMovementKeys();
        if (!keepZoomWhenRemoved && f_96541_ != null) {
            f_96541_.f_91066_.m_231837_().m_231514_(originalFov);
            f_96541_.f_91066_.f_92062_ = originalHideGui;
        }
        super.m_7861_();
    }

    /*
     * No background is drawn so the world stays
     * fully visible behind the camera.
     */
    @Override
    public void m_280273_(GuiGraphics graphics) {
    }

    /**
     * Runs every tick: re-reads the physical movement keys, ticks the player's input object when
     * both exist, and re-hides the HUD in case anything else changed the flag.
     */
    @Override
    public void m_86600_() {
        super.m_86600_();
        if (f_96541_ != null) {
            syncMovementKeys();
            movementKeysForced = true;
            if (f_96541_.f_91074_ != null && f_96541_.f_91074_.f_108618_ != null) {
                f_96541_.f_91074_.f_108618_.m_214106_(false, 1.0F);
            }
            f_96541_.f_91066_.f_92062_ = true;
        }
    }

    /**
     * Seven key mappings from the options; releaseMovementKeys clears the same seven, so both
     * lists must change together.
     */
    private void syncMovementKeys() {
        syncPhysicalKey(f_96541_.f_91066_.f_92085_);
        syncPhysicalKey(f_96541_.f_91066_.f_92087_);
        syncPhysicalKey(f_96541_.f_91066_.f_92086_);
        syncPhysicalKey(f_96541_.f_91066_.f_92088_);
        syncPhysicalKey(f_96541_.f_91066_.f_92089_);
        syncPhysicalKey(f_96541_.f_91066_.f_92090_);
        syncPhysicalKey(f_96541_.f_91066_.f_92091_);
    }

    private void releaseMovementKeys() {
        if (!movementKeysForced || f_96541_ == null) {
            return;
        }

        // Sets each forced mapping to not-pressed before the flag is dropped.
        f_96541_.f_91066_.f_92085_.m_7249_(false);
        f_96541_.f_91066_.f_92087_.m_7249_(false);
        f_96541_.f_91066_.f_92086_.m_7249_(false);
        f_96541_.f_91066_.f_92088_.m_7249_(false);
        f_96541_.f_91066_.f_92089_.m_7249_(false);
        f_96541_.f_91066_.f_92090_.m_7249_(false);
        f_96541_.f_91066_.f_92091_.m_7249_(false);

        movementKeysForced = false;
    }

    /**
     * Only keyboard bindings are polled against the window handle; mouse-button bindings or a null
     * key are skipped and keep whatever state they had.
     */
    private void syncPhysicalKey(KeyMapping mapping) {
        if (mapping == null || f_96541_ == null) {
            return;
        }

        InputConstants.Key key = mapping.getKey();
        if (key == null || key.m_84868_() != InputConstants.Type.KEYSYM) {
            return;
        }

        mapping.m_7249_(InputConstants.m_84830_(
                f_96541_.m_91268_().m_85439_(),
                key.m_84873_()
        ));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        drawCameraChrome(graphics);
    }

    /**
     * Draws top and bottom bars, zoom pill, title, exit hint, thirds grid, shutter, thumbnail,
     * zoom-key hint, then the status pill and flash last, so those two sit on top of everything
     * else.
     */
    private void drawCameraChrome(GuiGraphics graphics) {
        int topHeight = ui(62);
        // The bottom bar is ui(154) tall; the grid lives only in the band between the two bars.
        int bottomTop = f_96544_ - ui(154);

        graphics.m_280509_(0, 0, f_96543_, topHeight, 0xB5040608);
        graphics.m_280509_(0, bottomTop, f_96543_, f_96544_, 0xD006080B);

        int pillW = ui(126);
        int pillX = (f_96543_ - pillW) / 2;
        // A 126-wide pill centred horizontally; with radius 15 and height 31 the corners clamp to
        // 15, giving nearly round ends.
        drawRoundedRect(graphics, pillX, ui(12), pillX + pillW, ui(43), ui(15), 0xEF020304);
        PhoneModernText.drawCenteredColored(
                graphics,
                zoomLabel(),
                f_96543_ / 2,
                ui(21),
                ui(12),
                0xFFFFFFFF
        );

        PhoneModernText.drawColored(graphics, "Z-CAMERA", ui(22), ui(22), ui(11), 0xFFFFFFFF);

        String exit = PhoneSettingsStore.text("ESC  \u00c7IKI\u015e", "ESC  EXIT");
        int exitSize = ui(10);
        PhoneModernText.drawColored(
                graphics,
                exit,
                f_96543_ - PhoneModernText.width(exit, exitSize) - ui(22),
                ui(23),
                exitSize,
                0xFFD8DEE7
        );

        drawThirds(graphics, topHeight, bottomTop);

        // Three stacked discs make the shutter: a white ring (35 minus 29), a dark gap, then a
        // white core of radius 25.
        int shutterX = f_96543_ / 2;
        int shutterY = f_96544_ - ui(68);
        fillCircle(graphics, shutterX, shutterY, ui(35), 0xFFFFFFFF);
        fillCircle(graphics, shutterX, shutterY, ui(29), 0xFF080A0D);
        fillCircle(graphics, shutterX, shutterY, ui(25), 0xFFF8F8F8);

        drawLatestThumbnail(graphics, bottomTop);

        drawRoundedRect(
                graphics,
                f_96543_ - ui(102),
                f_96544_ - ui(91),
                f_96543_ - ui(28),
                f_96544_ - ui(47),
                ui(20),
                0x75171D24
        );
        // Hint for the zoom keys handled in m_7933_, drawn inside the translucent rounded box just
        // above.
        PhoneModernText.drawCenteredColored(
                graphics,
                "Q  \u2212   +  E",
                f_96543_ - ui(65),
                f_96544_ - ui(77),
                ui(10),
                0xFFFFFFFF
        );

        if (!statusText.isBlank() && System.currentTimeMillis() <= statusUntil) {
            // Pill width is ui(320) but never wider than the screen minus ui(30), and the text is
            // fitted inside a further ui(20) margin.
            int w = Math.min(ui(320), f_96543_ - ui(30));
            int left = (f_96543_ - w) / 2;
            int top = bottomTop - ui(48);
            drawRoundedRect(graphics, left, top, left + w, top + ui(34), ui(15), 0xD90B1119);
            PhoneModernText.drawCenteredColoredFitted(
                    graphics,
                    statusText,
                    f_96543_ / 2,
                    top + ui(10),
                    ui(10),
                    w - ui(20),
                    0xFFFFFFFF
            );
        }
        // The translucent white overlay over the whole screen is the post-capture flash set by
        // reopenAfterCapture for 230 ms.
        if (System.currentTimeMillis() <= captureFlashUntil) {
            graphics.m_280509_(0, 0, f_96543_, f_96544_, 0x91FFFFFF);
        }
    }

    /**
     * The frame is drawn ui(3) larger than the cell on every side; the bottomTop argument is not
     * read.
     */
    private void drawLatestThumbnail(GuiGraphics graphics, int bottomTop) {
        int cell = ui(62);
        int left = ui(28);
        int top = f_96544_ - ui(99);

        drawRoundedRect(
                graphics,
                left - ui(3),
                top - ui(3),
                left + cell + ui(3),
                top + cell + ui(3),
                ui(13),
                0xFF343B46
        );

        Path latest = PhoneGalleryStore.latestPhoto(f_96541_);
        PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, latest);
        // With no texture for the latest photo a dark tile labelled Photos is drawn instead.
        if (texture == null) {
            drawRoundedRect(graphics, left, top, left + cell, top + cell, ui(11), 0xFF151B23);
            PhoneModernText.drawCenteredColored(
                    graphics,
                    PhoneSettingsStore.text("Foto\u011fraflar", "Photos"),
                    left + cell / 2,
                    top + ui(25),
                    ui(9),
                    0xFF9AA4B0
            );
            return;
        }

        // Centre-crops to a square: a 1920x1080 texture gives source 1080, sx 420, sy 0, so the
        // middle 1080x1080 is scaled into the cell.
        int source = Math.min(texture.width(), texture.height());
        int sx = Math.max(0, (texture.width() - source) / 2);
        int sy = Math.max(0, (texture.height() - source) / 2);
        graphics.m_280411_(
                texture.location(),
                left,
                top,
                cell,
                cell,
                sx,
                sy,
                source,
                source,
                texture.width(),
                texture.height()
        );
    }

    /**
     * Rule-of-thirds lines: vertical ones split the full width, horizontal ones split only the
     * band between the bars.
     */
    private void drawThirds(GuiGraphics graphics, int top, int bottom) {
        int one = Math.max(1, ui(1));
        int shadow = 0x50000000;
        int highlight = 0x62FFFFFF;
        int x1 = f_96543_ / 3;
        int x2 = f_96543_ * 2 / 3;
        // Clamped to 1 so a band squeezed shut by a tiny screen still yields ordered line
        // positions.
        int area = Math.max(1, bottom - top);
        int y1 = top + area / 3;
        int y2 = top + area * 2 / 3;

        drawGridLineVertical(graphics, x1, top, bottom, one, shadow, highlight);
        drawGridLineVertical(graphics, x2, top, bottom, one, shadow, highlight);
        drawGridLineHorizontal(graphics, y1, one, shadow, highlight);
        drawGridLineHorizontal(graphics, y2, one, shadow, highlight);
    }

    private void drawGridLineVertical(
            GuiGraphics graphics,
            int x,
            int top,
            int bottom,
            int width,
            int shadow,
            int highlight
    ) {
        // A dark strip 2*width+1 wide is drawn under a bright strip width wide, so the line stays
        // visible over both light and dark scenery.
        graphics.m_280509_(x - width, top, x + width + 1, bottom, shadow);
        graphics.m_280509_(x, top, x + width, bottom, highlight);
    }

    private void drawGridLineHorizontal(
            GuiGraphics graphics,
            int y,
            int height,
            int shadow,
            int highlight
    ) {
        // Horizontal lines run the full width, across any vertical line already drawn.
        graphics.m_280509_(0, y - height, f_96543_, y + height + 1, shadow);
        graphics.m_280509_(0, y, f_96543_, y + height, highlight);
    }

    /**
     * Fills one pixel row at a time, insetting rows in the top and bottom r rows by a circle's
     * horizontal offset.
     */
    private void drawRoundedRect(
            GuiGraphics graphics,
            int left,
            int top,
            int right,
            int bottom,
            int radius,
            int color
    ) {
        // Radius is capped at half the width and half the height and floored at 1, so short boxes
        // still get valid corners.
        int r = Math.max(1, Math.min(radius, Math.min((right - left) / 2, (bottom - top) / 2)));

        for (int py = top; py < bottom; py++) {
            int inset = 0;
            if (py < top + r) {
                int dy = top + r - py;
                // For r=15 the first row has dy=15 and inset 15; the row at top+14 has dy=1,
                // sqrt(224) truncates to 14, so inset 1.
                inset = r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            } else if (py >= bottom - r) {
                // Mirrors the top: at py=bottom-r dy is 1, and at the last row dy reaches r, so
                // the bottom corners match the top ones.
                int dy = py - (bottom - r - 1);
                inset = r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            }
            graphics.m_280509_(left + inset, py, right - inset, py + 1, color);
        }
    }

    private void fillCircle(GuiGraphics graphics, int cx, int cy, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            // Each row spans 2*half+1 pixels with half the truncated circle offset; at dy=0 it
            // spans 2*radius+1.
            int half = (int) Math.sqrt(Math.max(0, radius * radius - dy * dy));
            graphics.m_280509_(cx - half, cy + dy, cx + half + 1, cy + dy + 1, color);
        }
    }

    /**
     * Scales a 1920x1080 design size to the screen, using the tighter axis clamped to 0.62..1.35
     * and never returning below 1.
     */
    private int ui(int pixels) {
        float scale = Math.min(f_96543_ / 1920.0F, f_96544_ / 1080.0F);
        // On a 960x540 screen the raw scale 0.5 is raised to 0.62, so ui(62) rounds 38.44 to 38.
        scale = Math.max(0.62F, Math.min(1.35F, scale));
        return Math.max(1, Math.round(pixels * scale));
    }

    private String zoomLabel() {
        // Magnification relative to the opening FOV: 70 over 50 prints 1.4x, and 70 over 110
        // prints 0.6x.
        double ratio = (double) originalFov / (double) currentFov;
        return String.format(Locale.ROOT, "%.1fx", ratio);
    }

    private void zoomIn() {
        setCurrentFov(currentFov - ZOOM_STEP);
    }

    private void zoomOut() {
        setCurrentFov(currentFov + ZOOM_STEP);
    }

    /**
     * Returns early when clamping leaves the value unchanged, so pressing Q at 30 does nothing.
     */
    private void setCurrentFov(int value) {
        int next = clampFov(value);
        if (next == currentFov) {
            return;
        }
        currentFov = next;
        applyCurrentFov();
    }

    private void applyCurrentFov() {
        if (f_96541_ != null) {
            f_96541_.f_91066_.m_231837_().m_231514_(currentFov);
        }
    }

    /**
     * Closes the screen, waits, takes the screenshot on the client thread, then reopens through
     * reopenAfterCapture.
     */
    private void capturePhoto() {
        if (f_96541_ == null) {
            return;
        }

        PhoneSoundManager.playCamera();

        // Zoom and HUD state are copied into locals because this instance is discarded when the
        // screen is cleared.
        Minecraft minecraft = this.f_96541_;
        int preservedOriginalFov = originalFov;
        int preservedCurrentFov = currentFov;
        boolean preservedOriginalHideGui = originalHideGui;

        // Must be set before the screen is cleared so m_7861_ does not put the FOV and HUD flag
        // back mid-capture.
        keepZoomWhenRemoved = true;

        /*
         * Clear the screen and hide the GUI before the
         * screenshot, and keep the phone UI size stable
         * during the capture.
         */
        PhoneGuiScaleState.holdPhoneScaleFor(2_000L);
        minecraft.f_91066_.f_92062_ = true;
        minecraft.m_91152_(null);

        // The 120 ms delay runs off-thread, then hops to the client thread; the screenshot
        // callback hops back again before reopening.
        CompletableFuture.delayedExecutor(120L, TimeUnit.MILLISECONDS).execute(() -> minecraft.execute(() -> {
            try {
                Screenshot.m_92289_(
                        minecraft.f_91069_,
                        minecraft.m_91385_(),
                        result -> minecraft.execute(() -> reopenAfterCapture(
                                minecraft,
                                preservedOriginalFov,
                                preservedCurrentFov,
                                preservedOriginalHideGui,
                                screenshotSucceeded(result)
                                        ? PhoneSettingsStore.text("Foto\u011fraflara kaydedildi", "Saved to Photos")
                                        : PhoneSettingsStore.text("Foto\u011fraf kaydedilemedi", "Couldn't save photo")
                        ))
                );
            } catch (Exception exception) {
                // Any exception while starting the screenshot still reopens through the same path,
                // only with the failure message.
                minecraft.execute(() -> reopenAfterCapture(
                        minecraft,
                        preservedOriginalFov,
                        preservedCurrentFov,
                        preservedOriginalHideGui,
                        PhoneSettingsStore.text("Foto\u011fraf kaydedilemedi", "Couldn't save photo")
                ));
            }
        }));
    }

    /**
     * Success only when the result is a translatable message keyed screenshot.success; null or any
     * other message counts as failure.
     */
    private static boolean screenshotSucceeded(Component result) {
        return result != null
                && result.m_214077_() instanceof TranslatableContents contents
                && "screenshot.success".equals(contents.m_237508_());
    }

    /**
     * Keeps the HUD hidden, tells the gallery a photo was taken, then offers the photo to five
     * pending-capture handlers in fixed order; the first that returns true wins and puts the
     * original FOV and HUD flag back.
     */
    private static void reopenAfterCapture(
            Minecraft minecraft,
            int originalFov,
            int currentFov,
            boolean originalHideGui,
            String resultText
    ) {
        minecraft.f_91066_.f_92062_ = true;
        PhoneGalleryStore.onPhotoCaptured(minecraft);

        if (PhoneBlockPostScreen.finishPendingCameraCapture(minecraft)) {
            minecraft.f_91066_.m_231837_().m_231514_(originalFov);
            minecraft.f_91066_.f_92062_ = originalHideGui;
            return;
        }

        if (ZPhoneBlockGramScreen.finishPendingCameraCapture(minecraft)) {
            minecraft.f_91066_.m_231837_().m_231514_(originalFov);
            minecraft.f_91066_.f_92062_ = originalHideGui;
            return;
        }

        // The two profile-photo paths also push the updated profile and replace the current
        // navigation entry with their profile or feed screen.
        if (PhoneBlockPostStore.applyPendingCapturedPhoto(minecraft)) {
            PhoneSocialClientData.uploadCurrentBlockPostProfile();
            minecraft.f_91066_.m_231837_().m_231514_(originalFov);
            minecraft.f_91066_.f_92062_ = originalHideGui;

            PhoneNavigationState.replaceCurrent(minecraft, new PhoneBlockPostProfileEditScreen());
            return;
        }

        if (PhoneBlockGramStore.applyPendingCapturedPhoto(minecraft)) {
            PhoneSocialClientData.updateBlockGramProfile(
                    PhoneBlockGramStore.profileBio(),
                    PhoneBlockGramStore.profilePhotoPath()
            );
            minecraft.f_91066_.m_231837_().m_231514_(originalFov);
            minecraft.f_91066_.f_92062_ = originalHideGui;

            PhoneNavigationState.replaceCurrent(minecraft, new ZPhoneBlockGramScreen());
            return;
        }

        if (ZPhoneMessageThreadScreen.finishPendingCameraCapture(minecraft)) {
            minecraft.f_91066_.m_231837_().m_231514_(originalFov);
            minecraft.f_91066_.f_92062_ = originalHideGui;
            return;
        }

        /*
         * No pending capture consumed the photo: reopen the
         * camera directly with the preserved zoom.
         */
        ZPhoneCameraScreen screen = new ZPhoneCameraScreen(originalFov, currentFov, originalHideGui);
        screen.captureFlashUntil = System.currentTimeMillis() + 230L;
        screen.statusText = resultText == null
                ? PhoneSettingsStore.text("Foto\u011fraflara kaydedildi", "Saved to Photos")
                : resultText;
        screen.statusUntil = System.currentTimeMillis() + 2_200L;
        minecraft.m_91152_(screen);
    }

    /**
     * Hit radius ui(42) is wider than the drawn shutter of ui(35), so clicks just outside the ring
     * still fire.
     */
    private boolean shutter(double mouseX, double mouseY) {
        int cx = f_96543_ / 2;
        int cy = f_96544_ - ui(68);
        int r = ui(42);
        double dx = mouseX - cx;
        double dy = mouseY - cy;
        return dx * dx + dy * dy <= (double) r * r;
    }

    /**
     * This box matches the thumbnail's outer frame, from ui(25) to ui(93) across at full scale.
     */
    private boolean thumbnail(double mouseX, double mouseY) {
        int cell = ui(68);
        int left = ui(25);
        int top = f_96544_ - ui(102);
        return mouseX >= left && mouseX <= left + cell && mouseY >= top && mouseY <= top + cell;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Right-click captures from anywhere; left-click checks the thumbnail before the shutter,
        // and every click is reported handled even on empty space.
        if (button == 1) {
            capturePhoto();
            return true;
        }
        if (button == 0 && thumbnail(mouseX, mouseY)) {
            if (f_96541_ != null) {
                f_96541_.m_91152_(new ZPhoneGalleryScreen());
            }
            return true;
        }
        if (button == 0 && shutter(mouseX, mouseY)) {
            capturePhoto();
            return true;
        }
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Q
        if (keyCode == 81) {
            // Q lowers the FOV, which zooms in, and E raises it; the key codes are GLFW values.
            zoomIn();
            return true;
        }
        // E
        if (keyCode == 69) {
            zoomOut();
            return true;
        }
        // Escape
        if (keyCode == 256) {
            // Pending captures are cancelled in order: message thread, block post, then BlockGram,
            // stopping at the first that reports one; only when none did is the current navigation
            // entry restored. Returning true keeps the base Escape handling from running.
            if (!ZPhoneMessageThreadScreen.cancelPendingCameraCapture(f_96541_)
                    && !PhoneBlockPostScreen.cancelPendingCameraCapture(f_96541_)
                    && !ZPhoneBlockGramScreen.cancelPendingCameraCapture(f_96541_)) {
                PhoneNavigationState.restoreCurrent(f_96541_);
            }
            return true;
        }
        // All other keys go to the base screen handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
