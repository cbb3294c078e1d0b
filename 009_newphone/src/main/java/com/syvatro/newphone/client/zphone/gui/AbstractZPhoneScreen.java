/*
 * Base for the phone screens: lays a 300 by 610 design space over either the classic case texture
 * (fitted to the window and the phone scale setting) or a Duo surface, and draws the shared chrome
 * on it. That chrome is the world dim, the case frame and overlay, the wallpaper or app
 * background, a status bar with an animated island, the control-center sheet and the home
 * indicator. Coordinates go through x, y and size, which follow the overridable phone(), or
 * through frameX, frameY and frameSize, which always use the device; every call recomputes the
 * layout from rawPhone and classicCase. The island width and its last frame time are static, so
 * all instances share one animation. Clicks go to Duo first, then the island, then the home
 * indicator; a drag from the top-right of the status bar sets the swipe fields, drawHomeIndicator
 * previews it, and the release opens the control center once progress reaches 22 percent.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.PhoneCaseStyle;
import com.syvatro.newphone.PhoneInventoryUtil;
import com.syvatro.newphone.client.blockgram.PhoneBlockGramStore;
import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.device.PhoneDeviceSession;
import com.syvatro.newphone.client.duo.DuoAnimation;
import com.syvatro.newphone.client.duo.DuoHomeScreen;
import com.syvatro.newphone.client.duo.DuoInterface;
import com.syvatro.newphone.client.duo.DuoLayout;
import com.syvatro.newphone.client.duo.DuoLockScreen;
import com.syvatro.newphone.client.duo.DuoTransitionScreen;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneMusicPlayerState;
import com.syvatro.newphone.client.gui.PhoneTimeDisplay;
import com.syvatro.newphone.client.gui.PhoneWallpaperCatalog;
import com.syvatro.newphone.client.gui.PhoneWallpaperRenderer;
import com.syvatro.newphone.client.phone.model.ClientPhoneModels;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.ZPhoneHeldModelState;
import com.syvatro.newphone.client.zphone.ZPhoneTransitionState;
import com.syvatro.newphone.marketplace.client.MarketplaceClient;
import com.syvatro.newphone.network.PhoneStateData;
import com.syvatro.newphone.phone.model.PhoneCaseTextures;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Subclasses that override the mouse, drag, release or close methods get the island, home and
 * swipe handling here only if they call these versions.
 */
public abstract class AbstractZPhoneScreen extends Screen implements ZPhoneUiScreen {
    /**
     * Every x, y and size argument in the drawing helpers is in these units; the classic case maps
     * them onto 708 by 1440 texture pixels (300 and 610 times 2.36).
     */
    protected static final int DESIGN_WIDTH = 300;
    protected static final int DESIGN_HEIGHT = 610;

    // The classic case textures are authored at 3x the 300-pixel design width.
    private static final int CLASSIC_TEXTURE_WIDTH = 900;
    /**
     * Height of the bare frame texture; with the 900 width it fixes the case's aspect ratio in
     * classicCase and the source size in drawClassicFrame.
     */
    private static final int CLASSIC_TEXTURE_HEIGHT = 1600;
    /**
     * Case overlay texture height: the 1600 rows of the frame plus the 160-row accessory band
     * above it.
     */
    private static final int CASE_TEXTURE_HEIGHT = 1760;
    /**
     * Texture rows an accessory extends above the frame. classicCase reserves this room only for
     * the two bunny styles, while drawCaseOverlay always draws the overlay this much taller and
     * higher.
     */
    private static final int CASE_TOP_OVERFLOW = 160;
    /**
     * Display rectangle inside the 900 by 1600 frame texture, in texture pixels. rawPhone offsets
     * the content by its left and top corner, and the 708-pixel span between left and right gives
     * the 2.36 factor.
     */
    private static final int CLASSIC_SCREEN_LEFT = 96;
    private static final int CLASSIC_SCREEN_TOP = 78;
    private static final int CLASSIC_SCREEN_RIGHT = 804;
    private static final int CLASSIC_SCREEN_BOTTOM = 1518;
    private static final int CLASSIC_SCREEN_WIDTH = CLASSIC_SCREEN_RIGHT - CLASSIC_SCREEN_LEFT;
    /**
     * Black at alpha 0x66 (about 40 percent), laid over the whole window before the case is drawn.
     */
    private static final int WORLD_BACKDROP_COLOR = 0x66000000;
    /**
     * Static, so the island width carries over between phone screens instead of restarting. 78 is
     * the idle target, which drawStatusBar eases toward 116 for music or 136 for a call.
     */
    private static float animatedIslandWidth = 78.0F;
    /**
     * Wall-clock time of the last island animation step; 0 means none yet, and drawStatusBar then
     * seeds it with the current time.
     */
    private static long lastIslandFrameAt;

    /**
     * Swipe state for the control-center pull. It is set when a drag starts near the top-right of
     * the display, updated on each drag step, read by drawHomeIndicator for the preview, and
     * cleared on release.
     */
    private boolean controlSwipeTracking;
    private double controlSwipeStartY;
    private float controlSwipeProgress;

    /**
     * One-entry cache for the wallpaper photo texture, keyed by path and refreshed at most every
     * 1500 ms; see wallpaperTexture.
     */
    private Path cachedWallpaperPhoto;
    private PhoneGalleryStore.GalleryTexture cachedWallpaperTexture;
    private long cachedWallpaperTextureCheckedAt;

    protected AbstractZPhoneScreen(Component title) {
        super(title);
    }

    /**
     * Runs each time the screen is shown. Every screen except ZPhoneCallScreen marks the phone
     * opened, and all of them register with PhoneNavigationState afterwards.
     */
    @Override
    protected void m_7856_() {
        super.m_7856_();
        if (!(this instanceof ZPhoneCallScreen)) {
            ZPhoneClient.markPhoneOpened();
        }
        PhoneNavigationState.onShown(this);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * Draws the layer behind the phone UI. On Duo the device drawing replaces everything. On the
     * classic case the order is the window dim, then a dark fill 4 design units larger than the
     * display on each side, then the case frame and overlay, so the frame is drawn over the border
     * of that fill.
     */
    @Override
    public void m_280273_(GuiGraphics graphics) {
        if (PhoneDeviceSession.isDuo()) {
            DuoInterface.device(graphics, DuoInterface.layout(f_96543_, f_96544_));
            return;
        }
        // Dim the world behind the phone case.
        graphics.m_280509_(0, 0, f_96543_, f_96544_, WORLD_BACKDROP_COLOR);
        // Solid backing behind the screen area of the case.
        graphics.m_280509_(
                frameX(-4),
                frameY(-4),
                frameX(DESIGN_WIDTH + 4),
                frameY(DESIGN_HEIGHT + 4),
                0xFF07101A
        );
        drawClassicFrame(graphics);
    }

    /**
     * Layout used by x, y, size and inside, and subclasses may override it to move or rescale
     * their content. frameX, frameY and frameSize read rawPhone directly, so the status bar,
     * wallpaper and home indicator stay on the device whatever this returns.
     */
    protected DrawData phone() {
        return rawPhone();
    }

    // Shared content scale of the classic phone in the open UI.
    protected float phoneWidthFactor() {
        // At phone scale 1 the case may take 54 percent of f_96543_; classicCase uses this as its
        // width limit.
        return 0.54F * PhoneSettingsStore.phoneScale();
    }

    /**
     * Recomputed on every call from f_96543_, f_96544_, the phone scale setting and the held case
     * style. Example with f_96543_ 1000, f_96544_ 600, scale setting 1 and no accessory:
     * classicCase gives scale 0.36 at (338, 12). The content scale is then 0.8496, the origin (338
     * + 35, 12 + 28) = (373, 40), and the size 255 by 518.
     */
    private DrawData rawPhone() {
        if (PhoneDeviceSession.isDuo()) {
            DuoLayout.Surface surface = DuoInterface.layout(f_96543_, f_96544_);
            return new DrawData(
                    surface.x(),
                    surface.y(),
                    surface.size(DESIGN_WIDTH),
                    surface.size(DESIGN_HEIGHT),
                    surface.scale()
            );
        }
        ClassicCaseData c = classicCase();
        // The screen area of the case spans 708 texture pixels for the
        // 300 design pixels of the interface, hence the factor 2.36.
        float contentScale = c.scale * 2.36F;
        int contentX = c.x + Math.round(CLASSIC_SCREEN_LEFT * c.scale);
        int contentY = c.y + Math.round(CLASSIC_SCREEN_TOP * c.scale);
        // Clamped to 1 so a tiny window never yields a zero-size surface.
        int contentWidth = Math.max(1, Math.round(DESIGN_WIDTH * contentScale));
        int contentHeight = Math.max(1, Math.round(DESIGN_HEIGHT * contentScale));
        return new DrawData(contentX, contentY, contentWidth, contentHeight, contentScale);
    }

    /**
     * Fits the 900 by 1600 frame into the window. The width limit is phoneWidthFactor of f_96543_;
     * the height limit is 96 percent of f_96544_ times the phone scale, capped at 98.5 percent;
     * the smaller ratio wins. Bunny styles add 160 texture rows to the height being fitted, which
     * shrinks the case.
     */
    private ClassicCaseData classicCase() {
        PhoneCaseStyle style = currentCaseStyle();
        // Only these two styles get head room; other case overlays are still drawn 160 rows taller
        // and can extend above the fitted area.
        int accessoryTop = style == PhoneCaseStyle.BUNNY_BLUSH || style == PhoneCaseStyle.BUNNY_BLOCK
                ? CASE_TOP_OVERFLOW
                : 0;
        float widthFactor = phoneWidthFactor();
        // The cap keeps the case inside the window once the scale setting exceeds about 1.026
        // (0.985 / 0.96).
        float heightFactor = Math.min(0.985F, 0.96F * PhoneSettingsStore.phoneScale());
        float scale = Math.min(
                (f_96543_ * widthFactor) / CLASSIC_TEXTURE_WIDTH,
                (f_96544_ * heightFactor) / (CLASSIC_TEXTURE_HEIGHT + accessoryTop)
        );
        int drawWidth = Math.max(1, Math.round(CLASSIC_TEXTURE_WIDTH * scale));
        int drawHeight = Math.max(1, Math.round(CLASSIC_TEXTURE_HEIGHT * scale));
        int overflow = Math.round(accessoryTop * scale);
        // Centers the case plus its accessory band vertically, then moves down by the band so the
        // band sits above the frame. Example: with f_96544_ 600, a bunny case at scale 600 * 0.96
        // / 1760 = 0.327 has height 524 and band 52, so drawY = (600 - 524 - 52) / 2 + 52 = 64.
        int drawY = (f_96544_ - drawHeight - overflow) / 2 + overflow;
        return new ClassicCaseData((f_96543_ - drawWidth) / 2, drawY, drawWidth, drawHeight, scale);
    }

    /**
     * frameX, frameY and frameSize map design units to device pixels through rawPhone, ignoring
     * any phone() override. Each call recomputes the whole layout, including the inventory lookup
     * for the case style.
     */
    private int frameX(float designX) {
        DrawData d = rawPhone();
        return d.x + Math.round(designX * d.scale);
    }

    private int frameY(float designY) {
        DrawData d = rawPhone();
        return d.y + Math.round(designY * d.scale);
    }

    private int frameSize(float designSize) {
        return Math.max(1, Math.round(designSize * rawPhone().scale));
    }

    /**
     * Hit test in device coordinates; all four bounds are inclusive, so a point on the edge counts
     * as inside.
     */
    private boolean frameInside(double mouseX, double mouseY, float left, float top, float right, float bottom) {
        return mouseX >= frameX(left) && mouseX <= frameX(right)
                && mouseY >= frameY(top) && mouseY <= frameY(bottom);
    }

    /**
     * x, y and size map design units through phone(), so they follow a subclass override. With the
     * layout from rawPhone's example, x(150) is 373 + round(150 * 0.8496) = 373 + 127 = 500.
     */
    protected int x(float designX) {
        DrawData d = phone();
        return d.x + Math.round(designX * d.scale);
    }

    protected int y(float designY) {
        DrawData d = phone();
        return d.y + Math.round(designY * d.scale);
    }

    /**
     * Never below 1 pixel, so hairlines and small dots stay visible at tiny scales.
     */
    protected int size(float designSize) {
        return Math.max(1, Math.round(designSize * phone().scale));
    }

    /** Fully occlude the lower layers while a child surface is drawn. */
    protected final void drawOpaqueModalBackdrop(GuiGraphics graphics, int left, int top, int right, int bottom, int color) {
        // The OR forces alpha to 0xFF whatever the caller passed, so nothing beneath shows
        // through. m_280262_ is called before and after, as in beginOverlayLayer, to separate this
        // fill from the layers around it.
        graphics.m_280262_();
        graphics.m_280509_(left, top, right, bottom, color | 0xFF000000);
        graphics.m_280262_();
    }

    /** Flushes pending draws before an overlay layer is drawn. */
    protected final void beginOverlayLayer(GuiGraphics graphics) {
        graphics.m_280262_();
    }

    /** Flushes the overlay background before its contents are drawn. */
    protected final void finishOverlayBackground(GuiGraphics graphics) {
        graphics.m_280262_();
    }

    /** Shared control-center scrim drawn over the whole display. */
    protected final void drawControlCenterScrim(GuiGraphics graphics, float reveal) {
        // reveal is clamped to 0..1; at 0 nothing is drawn and m_280262_ is not called. The dark
        // layer peaks at alpha 132 and the white haze at 18. For reveal 0.5 that is black at alpha
        // 66 plus white at alpha 9 over the display rect from design (0, 0) to (300, 610).
        float progress = Math.max(0.0F, Math.min(1.0F, reveal));
        if (progress <= 0.0F) {
            return;
        }
        graphics.m_280262_();
        int darkAlpha = Math.round(132.0F * progress);
        graphics.m_280509_(frameX(0), frameY(0), frameX(DESIGN_WIDTH), frameY(DESIGN_HEIGHT), darkAlpha << 24);
        int hazeAlpha = Math.round(18.0F * progress);
        // Below about 0.028 reveal the haze rounds to alpha 0 and is skipped.
        if (hazeAlpha > 0) {
            graphics.m_280509_(
                    frameX(0),
                    frameY(0),
                    frameX(DESIGN_WIDTH),
                    frameY(DESIGN_HEIGHT),
                    (hazeAlpha << 24) | 0xFFFFFF
            );
        }
        graphics.m_280262_();
    }

    /**
     * Same inclusive test as frameInside, but in phone() space, so it matches what subclasses draw
     * with x and y.
     */
    protected boolean inside(double mouseX, double mouseY, float left, float top, float right, float bottom) {
        return mouseX >= x(left) && mouseX <= x(right) && mouseY >= y(top) && mouseY <= y(bottom);
    }

    protected void drawFrame(GuiGraphics graphics) {
        // Duo hands this screen to DuoInterface.frame; the classic path draws the case without the
        // backdrop that m_280273_ adds.
        if (PhoneDeviceSession.isDuo()) {
            DuoInterface.frame(graphics, DuoInterface.layout(f_96543_, f_96544_), this);
            return;
        }
        drawClassicFrame(graphics);
    }

    private void drawClassicFrame(GuiGraphics graphics) {
        // Draws the frame texture over the fitted case rect, with source region and texture size
        // both given as 900 by 1600, then draws the case overlay on top.
        ClassicCaseData c = classicCase();
        graphics.m_280411_(
                ClientPhoneModels.local().frame(),
                c.x,
                c.y,
                c.width,
                c.height,
                0.0F,
                0.0F,
                CLASSIC_TEXTURE_WIDTH,
                CLASSIC_TEXTURE_HEIGHT,
                CLASSIC_TEXTURE_WIDTH,
                CLASSIC_TEXTURE_HEIGHT
        );
        drawCaseOverlay(graphics, c);
    }

    private void drawCaseOverlay(GuiGraphics graphics, ClassicCaseData c) {
        // A null texture from PhoneCaseTextures means no overlay. At case scale 0.36 the overflow
        // is round(57.6) = 58, so the 900 by 1760 overlay covers the case width and 576 + 58 rows
        // starting 58 pixels above the frame, keeping the frame's texture-to-pixel ratio.
        String model = ClientPhoneModels.local().id();
        ResourceLocation texture = PhoneCaseTextures.frame(model, currentCaseStyle());
        if (texture == null) {
            return;
        }
        // Case accessories use the same unit scale as the case and extend
        // above it by the top overflow.
        int overflow = Math.round(CASE_TOP_OVERFLOW * c.scale);
        graphics.m_280411_(
                texture,
                c.x,
                c.y - overflow,
                c.width,
                c.height + overflow,
                0.0F,
                0.0F,
                CLASSIC_TEXTURE_WIDTH,
                CASE_TEXTURE_HEIGHT,
                CLASSIC_TEXTURE_WIDTH,
                CASE_TEXTURE_HEIGHT
        );
    }

    /**
     * Reads the case style from the phone PhoneInventoryUtil finds for f_96541_.f_91074_, passing
     * null when f_96541_ is null. It runs for every layout computation.
     */
    private PhoneCaseStyle currentCaseStyle() {
        return PhoneCaseStyle.fromStack(
                PhoneInventoryUtil.findPhone(f_96541_ == null ? null : f_96541_.f_91074_)
        );
    }

    /**
     * Screens listed here show the wallpaper and all others get the dark app surface. Matching is
     * by exact simple class name, so a subclass of one of these screens with another name, or a
     * renamed class, gets the app surface.
     */
    private boolean showsWallpaperSurface() {
        String name = getClass().getSimpleName();
        return name.equals("ZPhoneHomeScreen")
                || name.equals("ZPhoneLockScreen")
                || name.equals("ZPhoneCameraScreen")
                || name.equals("ZPhoneCallScreen")
                || name.equals("ZPhoneControlCenterScreen")
                || name.equals("ZPhonePinEntryScreen")
                || name.equals("ZPhonePinSetupScreen")
                || name.equals("ZPhoneSetupScreen");
    }

    /**
     * Vertical gradient over the given pixel rect, drawn in bands at least 2 pixels tall, each
     * taking the blend at its midpoint. Example: with top 0, bottom 100 and band 3, the first band
     * covers rows 0 to 3 with t = 1.5 / 100 = 0.015, close to the top color.
     */
    private void drawFullAppSurface(GuiGraphics graphics, int left, int top, int right, int bottom) {
        int total = Math.max(1, bottom - top);
        int band = Math.max(2, frameSize(3.0F));
        for (int py = top; py < bottom; py += band) {
            int next = Math.min(bottom, py + band);
            float t = ((py + next) * 0.5F - top) / total;
            graphics.m_280509_(left, py, right, next, blend(0xFF071018, 0xFF05080D, t));
        }

        // A faint white line, then two low-alpha glow circles at fixed design positions. The
        // circles are not clipped to the rect; the one at x 255 with radius 86 reaches past the
        // display's right edge.
        graphics.m_280509_(left, top, right, top + frameSize(2.0F), 0x12FFFFFF);
        fillCircle(graphics, frameX(255), frameY(105), frameSize(86.0F), 0x140F223A);
        fillCircle(graphics, frameX(62), frameY(500), frameSize(110.0F), 0x100A1730);
    }

    /**
     * Duo picks its wallpaper through DuoInterface, using the lock variant on Duo lock and PIN
     * screens. The classic path computes two rects: the outer one with the 4-unit margin is used
     * only for the app surface, while the wallpaper and its scrim use the exact display rect.
     */
    protected void drawWallpaper(GuiGraphics graphics) {
        if (PhoneDeviceSession.isDuo()) {
            DuoInterface.wallpaper(graphics, DuoInterface.layout(f_96543_, f_96544_), DuoInterface.wide(this), this instanceof DuoLockScreen || this instanceof AbstractZPhonePinScreen);
            return;
        }
        int left = frameX(-4);
        int top = frameY(-4);
        int right = frameX(DESIGN_WIDTH + 4);
        int bottom = frameY(DESIGN_HEIGHT + 4);
        int clipLeft = frameX(0);
        int clipTop = frameY(0);
        int clipRight = frameX(DESIGN_WIDTH);
        int clipBottom = frameY(DESIGN_HEIGHT);

        if (!showsWallpaperSurface()) {
            drawFullAppSurface(graphics, left, top, right, bottom);
            return;
        }

        // Lock and PIN screens use the lock wallpaper settings; every other wallpaper screen uses
        // the home settings.
        boolean lockWallpaper = this instanceof ZPhoneLockScreen
                || this instanceof AbstractZPhonePinScreen;
        ResourceLocation texture = null;
        // Catalog textures are drawn with a size of 450 by 915; a loaded photo replaces these with
        // its own width and height before blitCover.
        int textureWidth = 450;
        int textureHeight = 915;
        Path photo = PhoneSettingsStore.wallpaperPhoto(lockWallpaper);
        if (photo != null) {
            PhoneGalleryStore.GalleryTexture galleryTexture = wallpaperTexture(photo);
            if (galleryTexture != null) {
                texture = galleryTexture.location();
                textureWidth = galleryTexture.width();
                textureHeight = galleryTexture.height();
            }
        }
        // Falls back to the catalog wallpaper when no photo is set or its texture is not
        // available.
        if (texture == null) {
            texture = PhoneWallpaperCatalog.texture(PhoneSettingsStore.wallpaperIndex(lockWallpaper));
        }
        PhoneWallpaperRenderer.blitCover(
                graphics,
                texture,
                clipLeft,
                clipTop,
                clipRight,
                clipBottom,
                textureWidth,
                textureHeight
        );
        drawWallpaperScrim(graphics, clipLeft, clipTop, clipRight, clipBottom);
    }

    /**
     * Layers a flat darkening at alpha 0x22 with two banded gradients. The top one starts near
     * alpha 0x4C at the display top and fades to 0 at design y 210; the bottom one rises from 0 at
     * design y 405 to near 0x3E at the bottom. Between 210 and 405 only the flat layer applies.
     */
    private void drawWallpaperScrim(GuiGraphics graphics, int left, int top, int right, int bottom) {
        // All wallpapers and photos share the same contrast curve.
        graphics.m_280509_(left, top, right, bottom, 0x22000000);

        // Bands are 8 design units tall but at least 2 pixels, and each uses the progress at its
        // midpoint. Example: with a 200-pixel upper region and 7-pixel bands, the first midpoint
        // 3.5 gives progress 0.0175 and alpha round(76 * 0.9825) = 75.
        int band = Math.max(2, frameSize(8.0F));

        int upperBottom = frameY(210);
        // Clamped to 1 so a degenerate layout never divides by zero; the lower region does the
        // same.
        int upperHeight = Math.max(1, upperBottom - top);
        for (int py = top; py < upperBottom; py += band) {
            int next = Math.min(upperBottom, py + band);
            float progress = ((py + next) * 0.5F - top) / upperHeight;
            int alpha = Math.round(0x4C * (1.0F - progress));
            graphics.m_280509_(left, py, right, next, alpha << 24);
        }

        int lowerTop = frameY(405);
        int lowerHeight = Math.max(1, bottom - lowerTop);
        for (int py = lowerTop; py < bottom; py += band) {
            int next = Math.min(bottom, py + band);
            float progress = ((py + next) * 0.5F - lowerTop) / lowerHeight;
            int alpha = Math.round(0x3E * progress);
            graphics.m_280509_(left, py, right, next, alpha << 24);
        }
    }

    /**
     * Reuses the last result for the same path for 1500 ms, so PhoneGalleryStore is asked at most
     * once per 1.5 s per screen instance. A null result is cached too, so an unavailable photo is
     * retried on that interval. A different path is looked up at once.
     */
    private PhoneGalleryStore.GalleryTexture wallpaperTexture(Path photo) {
        long now = System.currentTimeMillis();
        boolean samePhoto = photo.equals(cachedWallpaperPhoto);
        if (samePhoto && now - cachedWallpaperTextureCheckedAt < 1500L) {
            return cachedWallpaperTexture;
        }
        cachedWallpaperPhoto = photo;
        cachedWallpaperTextureCheckedAt = now;
        cachedWallpaperTexture = PhoneGalleryStore.textureFor(f_96541_, photo);
        return cachedWallpaperTexture;
    }

    protected void drawStatusBar(GuiGraphics graphics) {
        // Default colors: white foreground on a dark battery background.
        drawStatusBar(graphics, 0xFFFFFFFF, 0xFF11161D);
    }

    protected void drawStatusBar(GuiGraphics graphics, int foregroundColor, int batteryBackground) {
        // Any call status other than the exact string IDLE, including null, counts as a call, and
        // music shows only when there is no call. The island width then eases toward its target;
        // the sides are drawn first and the island over them with call, music or idle content.
        if (PhoneDeviceSession.isDuo()) {
            DuoInterface.status(graphics, DuoInterface.layout(f_96543_, f_96544_));
            return;
        }
        long now = System.currentTimeMillis();
        String callStatus = PhoneClientData.callStatus();
        boolean hasCall = !"IDLE".equals(callStatus);
        boolean music = !hasCall && PhoneMusicPlayerState.isPlaying();
        // Target island widths in design units: 136 with a call, 116 while music plays, 78 idle.
        float targetWidth = hasCall ? 136.0F : music ? 116.0F : 78.0F;
        if (lastIslandFrameAt <= 0L) {
            lastIslandFrameAt = now;
        }
        // The frame gap is clamped to 1..80 ms, so after a long pause one step moves at most
        // 80/120, two thirds of the way. Example: at 78 with target 136 and a 16 ms frame the
        // factor is 0.133, so the width becomes 78 + 58 * 0.133 = 85.7.
        long frameDelta = Math.max(1L, Math.min(80L, now - lastIslandFrameAt));
        lastIslandFrameAt = now;
        animatedIslandWidth += (targetWidth - animatedIslandWidth) * Math.min(1.0F, frameDelta / 120.0F);
        int islandWidth = Math.round(animatedIslandWidth);
        // Centered on design x 150, the middle of the 300-unit display; halving with integers
        // drops one unit for odd widths, so 86 gives 107..193 and 85 gives 108..192.
        int islandLeft = 150 - islandWidth / 2;
        int islandRight = 150 + islandWidth / 2;
        boolean expanded = hasCall || music;
        // Expanded islands are taller: 11..38 instead of 14..34.
        int islandTop = expanded ? 11 : 14;
        int islandBottom = expanded ? 38 : 34;
        int islandColor = hasCall ? 0xFF071F15 : music ? 0xFF17131F : 0xFF030405;

        // Notification icons must end 4 units left of the current island edge, so fewer fit as the
        // island grows.
        int notificationRight = islandLeft - 4;
        drawStatusBarSides(graphics, notificationRight, foregroundColor, batteryBackground);

        // Soft drop shadow under the dynamic island.
        drawRoundedRect(graphics, frameX(islandLeft - 1), frameY(islandTop + 1), frameX(islandRight + 1), frameY(islandBottom + 2), frameSize(13.0F), 0x52000000);
        drawRoundedRect(graphics, frameX(islandLeft), frameY(islandTop), frameX(islandRight), frameY(islandBottom), frameSize(12.0F), islandColor);
        if (hasCall) {
            // Orange dot for an outgoing call, green for any other status.
            int callColor = "OUTGOING".equals(callStatus) ? 0xFFFF9F0A : 0xFF31D158;
            fillCircle(graphics, frameX(islandLeft + 14), frameY(24.0F), frameSize(5.0F), callColor);
            String peer = PhoneClientData.callPeerName();
            if (peer == null || peer.isBlank()) {
                peer = PhoneSettingsStore.text("Arama", "Call");
            }
            // Names longer than 11 characters are cut to the first 10 plus an ellipsis, so a
            // 15-character name shows 10 characters and three dots.
            if (peer.length() > 11) {
                peer = peer.substring(0, 10) + "...";
            }
            PhoneModernText.drawColored(graphics, peer, frameX(islandLeft + 26), frameY(16.0F), frameSize(7.0F), 0xFFFFFFFF);
            // Statuses other than OUTGOING and INCOMING show the running duration from
            // callDuration.
            String callDetail = switch (callStatus) {
                case "OUTGOING" -> PhoneSettingsStore.text("Aranıyor", "Calling");
                case "INCOMING" -> PhoneSettingsStore.text("Gelen", "Incoming");
                default -> callDuration();
            };
            PhoneModernText.drawColored(graphics, callDetail, frameX(islandLeft + 26), frameY(27.0F), frameSize(6.0F), 0xFF9FE7B4);
            PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Dokun", "Tap"), frameX(islandRight - 28), frameY(20.0F), frameSize(5.0F), 0xFF8FE5AC);
        } else if (music) {
            fillCircle(graphics, frameX(islandLeft + 14), frameY(24.0F), frameSize(5.0F), 0xFFFF4FC3);
            String title = PhoneMusicPlayerState.currentTrack().title();
            // Titles longer than 12 characters are cut to 11 plus an ellipsis.
            if (title.length() > 12) {
                title = title.substring(0, 11) + "...";
            }
            PhoneModernText.drawColored(graphics, title, frameX(islandLeft + 26), frameY(18.0F), frameSize(8.0F), 0xFFFFFFFF);
            int barLeft = islandRight - 30;
            for (int i = 0; i < 3; i++) {
                // The cast applies to now / 180 + i before the modulo, so each bar is 5, 8 or 11
                // units tall. The pattern steps every 180 ms and the three bars are one phase
                // apart; phases 0, 1, 2 give heights 5, 8, 11.
                int h = 5 + (int) (now / 180L + i) % 3 * 3;
                graphics.m_280509_(frameX(barLeft + i * 5), frameY(29 - h), frameX(barLeft + i * 5 + 2), frameY(29), 0xFFFF87D9);
            }
        } else {
            // The idle island shows only a small dot near its right end.
            fillCircle(graphics, frameX(islandRight - 11), frameY(24.0F), frameSize(2.0F), 0xFF1C2A3D);
        }
    }

    /**
     * Sum of unread counts shown as one badge number, capped at 99. If messages plus marketplace
     * already reach 99 the other sources are not queried; otherwise the remaining five counts are
     * added and the total clamped. Example: 60 + 30 = 90, and 15 more gives 99.
     */
    protected int totalAttentionCount() {
        int total = unreadMessageCount() + MarketplaceClient.unread();
        if (total >= 99) {
            return 99;
        }

        String self = PhoneClientData.selfUuid();
        total += PhoneBlockGramStore.unreadNotificationCount(self);
        total += PhoneClientData.totalUnreadGramCount();
        total += PhoneSocialClientData.unreadNotificationCount("BLOCKPOST", self);
        total += PhoneSocialClientData.unreadNotificationCount("TINDER", self);
        total += PhoneClientData.totalUnreadTinderCount();
        return Math.min(99, total);
    }

    /**
     * Adds per-peer unread counts in sortedMessagePeers order and stops at 99, so the result never
     * exceeds 99 and no later peers are read once the cap is hit.
     */
    private int unreadMessageCount() {
        int total = 0;
        for (PhoneStateData.PlayerEntry contact : PhoneClientData.sortedMessagePeers()) {
            total += PhoneClientData.unreadCount(contact.uuid);
            if (total >= 99) {
                return 99;
            }
        }
        return total;
    }

    /**
     * Apps with any unread activity, in the fixed order messages, marketplace, BlockGram,
     * BlockPost, browser; the browser entry stands for the second social key and its unread total.
     * The status bar and the control center both take icons from the front of this list.
     */
    private List<PhoneApp> statusNotificationApps() {
        String self = PhoneClientData.selfUuid();
        List<PhoneApp> apps = new ArrayList<>(4);
        if (unreadMessageCount() > 0) {
            apps.add(PhoneApp.MESSAGES);
        }
        if (MarketplaceClient.unread() > 0) {
            apps.add(PhoneApp.MARKETPLACE);
        }
        if (PhoneBlockGramStore.unreadNotificationCount(self) + PhoneClientData.totalUnreadGramCount() > 0) {
            apps.add(PhoneApp.BLOCKGRAM);
        }
        if (PhoneSocialClientData.unreadNotificationCount("BLOCKPOST", self) > 0) {
            apps.add(PhoneApp.BLOCKPOST);
        }
        if (PhoneSocialClientData.unreadNotificationCount("TINDER", self)
                + PhoneClientData.totalUnreadTinderCount() > 0) {
            apps.add(PhoneApp.BROWSER);
        }
        return apps;
    }

    private void drawStatusBarSides(
            GuiGraphics graphics,
            int notificationRight,
            int foregroundColor,
            int batteryBackground
    ) {
        // The clock sits on the left; the four right-hand glyphs are placed by their design-unit
        // centers through drawUiGlyph.
        String time = PhoneTimeDisplay.time(false);
        PhoneModernText.drawColored(graphics, time, frameX(20.0F), frameY(19.0F), frameSize(10.0F), foregroundColor);

        List<PhoneApp> apps = statusNotificationApps();
        int iconDesignSize = 11;
        int iconGap = 2;
        int firstLeft = 55;
        // Icons are 11 units wide with a 2-unit gap, starting at x 55; adding the gap to the
        // numerator lets the last icon end exactly at the limit. Example: the idle island puts
        // notificationRight at 107, giving (107 - 55 + 2) / 13 = 4 icons; a 136-wide call island
        // puts it at 78, giving 1.
        int capacity = Math.max(0, (notificationRight - firstLeft + iconGap) / (iconDesignSize + iconGap));
        int visible = Math.min(apps.size(), capacity);
        int iconSize = frameSize(iconDesignSize);
        for (int i = 0; i < visible; i++) {
            int left = firstLeft + i * (iconDesignSize + iconGap);
            MPhoneAppIconRenderer.draw(graphics, apps.get(i), frameX(left), frameY(18.0F), iconSize, false);
            // Red badge dot at the icon's upper right.
            fillCircle(graphics, frameX(left + 10), frameY(19.0F), frameSize(2.0F), 0xFFFF3B30);
        }

        // Airplane mode turns the signal glyph off and also forces the Wi-Fi glyph off below.
        boolean networkEnabled = !PhoneSettingsStore.airplaneMode();
        drawUiGlyph(
                graphics,
                networkEnabled
                        ? MPhoneUiGlyphRenderer.Glyph.SIGNAL
                        : MPhoneUiGlyphRenderer.Glyph.SIGNAL_OFF,
                207,
                23,
                20,
                foregroundColor
        );

        // Shown as muted if do-not-disturb is on, message notifications are off, or the volume is
        // at most 0.01.
        boolean muted = PhoneSettingsStore.doNotDisturb()
                || !PhoneSettingsStore.messageNotifications()
                || PhoneSettingsStore.phoneVolume() <= 0.01F;
        drawUiGlyph(
                graphics,
                muted
                        ? MPhoneUiGlyphRenderer.Glyph.SOUND_OFF
                        : MPhoneUiGlyphRenderer.Glyph.SOUND,
                224,
                24,
                19,
                foregroundColor
        );

        boolean wifiOff = !networkEnabled || !PhoneSettingsStore.wifiEnabled();
        drawUiGlyph(
                graphics,
                wifiOff
                        ? MPhoneUiGlyphRenderer.Glyph.WIFI_OFF
                        : MPhoneUiGlyphRenderer.Glyph.WIFI,
                244,
                23,
                21,
                foregroundColor
        );

        // The battery glyph is a fixed icon with no charge level.
        drawUiGlyph(
                graphics,
                MPhoneUiGlyphRenderer.Glyph.BATTERY,
                269,
                23,
                26,
                foregroundColor
        );
    }

    /**
     * Draws the control-center sheet content in phone() space. mouseX and mouseY only choose hover
     * colors; the pull preview passes -1, -1 so nothing is highlighted.
     */
    protected final void drawControlCenterContents(GuiGraphics graphics, int mouseX, int mouseY) {
        int accent = PhoneSettingsStore.accentColor();
        int glass = 0xE51A2028;
        int glassStrong = 0xEF202731;

        // Uses a fixed notification limit of 108 instead of the island edge, allowing (108 - 55 +
        // 2) / 13 = 4 icons.
        drawStatusBarSides(graphics, 108, 0xFFF7F9FC, 0xFF202731);

        // Header grabber at the top of the sheet.
        drawRoundedRect(graphics, x(132.0F), y(19.0F), x(168.0F), y(22.0F), size(2.0F), 0x66FFFFFF);

        // Top glass group: named circular connectivity controls, including Bluetooth.
        drawRoundedRect(graphics, x(18.0F), y(47.0F), x(145.0F), y(187.0F), size(20.0F), glass);
        drawRoundedRect(graphics, x(19.0F), y(48.0F), x(144.0F), y(50.0F), size(1.0F), 0x18FFFFFF);
        // Airplane mode shows Wi-Fi and Bluetooth as inactive whatever their own settings; Wi-Fi
        // is also drawn crossed while airplane mode is on or Wi-Fi is off.
        drawConnectivityToggle(graphics, mouseX, mouseY, 51, 78, PhoneSettingsStore.text("Uçuş", "Airplane"), PhoneSettingsStore.airplaneMode(), 0xFFFF9F0A, ControlGlyph.AIRPLANE, false);
        drawConnectivityToggle(graphics, mouseX, mouseY, 112, 78, "Wi-Fi", PhoneSettingsStore.wifiEnabled() && !PhoneSettingsStore.airplaneMode(), 0xFF0A84FF, ControlGlyph.WIFI, !PhoneSettingsStore.wifiEnabled() || PhoneSettingsStore.airplaneMode());
        drawConnectivityToggle(graphics, mouseX, mouseY, 51, 138, "Bluetooth", PhoneSettingsStore.bluetoothEnabled() && !PhoneSettingsStore.airplaneMode(), 0xFF0A84FF, ControlGlyph.BLUETOOTH, false);
        // Sound counts as on when message notifications are enabled and the volume exceeds 0.01;
        // unlike the status bar, do-not-disturb does not affect it.
        boolean soundEnabled = PhoneSettingsStore.messageNotifications() && PhoneSettingsStore.phoneVolume() > 0.01F;
        drawConnectivityToggle(graphics, mouseX, mouseY, 112, 138, PhoneSettingsStore.text("Ses", "Sound"), soundEnabled, 0xFF30D158, ControlGlyph.SOUND, !soundEnabled);

        // Music tile with elapsed progress and transport controls.
        drawRoundedRect(graphics, x(155.0F), y(47.0F), x(282.0F), y(187.0F), size(20.0F), glassStrong);
        drawRoundedRect(graphics, x(156.0F), y(48.0F), x(281.0F), y(50.0F), size(1.0F), 0x1FFFFFFF);
        int musicIconSize = size(34.0F);
        MPhoneAppIconRenderer.draw(graphics, PhoneApp.MUSIC, x(167.0F), y(60.0F), musicIconSize, false);
        String title = PhoneMusicPlayerState.currentTrack().title();
        String artist = PhoneMusicPlayerState.currentTrack().artist();
        PhoneModernText.drawColoredFitted(graphics, title, x(207.0F), y(63.0F), size(8.0F), size(63.0F), 0xFFFFFFFF);
        PhoneModernText.drawColoredFitted(graphics, artist, x(207.0F), y(82.0F), size(6.0F), size(63.0F), 0xFFA9B2BD);
        drawRoundedRect(graphics, x(169.0F), y(112.0F), x(268.0F), y(115.0F), size(2.0F), 0x3DFFFFFF);
        // The bar spans 99 design units from x 169. Progress 0.5 gives round(49.5) = 50, so the
        // fill ends at 219; zero progress leaves it at 169 and draws no fill.
        int progressRight = 169 + Math.round(99.0F * PhoneMusicPlayerState.progress());
        if (progressRight > 169) {
            drawRoundedRect(graphics, x(169.0F), y(112.0F), x(progressRight), y(115.0F), size(2.0F), 0xE6FFFFFF);
        }
        drawUiGlyph(
                graphics,
                MPhoneUiGlyphRenderer.Glyph.PREVIOUS,
                181,
                149,
                22,
                0xFFF7F9FC
        );
        // The hover area is the 40 by 42 box around the play circle at (219, 149).
        boolean playHover = inside(mouseX, mouseY, 199.0F, 128.0F, 239.0F, 170.0F);
        fillCircle(graphics, x(219.0F), y(149.0F), size(19.0F), playHover ? 0xFFFFFFFF : 0xFFF0F2F6);
        drawUiGlyph(
                graphics,
                PhoneMusicPlayerState.isPlaying()
                        ? MPhoneUiGlyphRenderer.Glyph.PAUSE
                        : MPhoneUiGlyphRenderer.Glyph.PLAY,
                219,
                149,
                21,
                0xFF111820
        );
        drawUiGlyph(
                graphics,
                MPhoneUiGlyphRenderer.Glyph.NEXT,
                257,
                149,
                22,
                0xFFF7F9FC
        );

        // Bottom utility modules: a focus mode tile and vertical brightness
        // and volume sliders.
        drawModeTile(graphics, mouseX, mouseY, 18, 197, 107, 353, PhoneSettingsStore.text("Odak", "Focus"), PhoneSettingsStore.doNotDisturb() ? PhoneSettingsStore.text("Açık", "On") : PhoneSettingsStore.text("Kapalı", "Off"), PhoneSettingsStore.doNotDisturb(), 0xFF7657E8, ControlGlyph.MOON);
        drawVerticalControl(graphics, mouseX, mouseY, 117, 197, 190, 353, PhoneSettingsStore.brightness(), 0xFFF4F6F8, ControlGlyph.SUN);
        drawVerticalControl(graphics, mouseX, mouseY, 201, 197, 274, 353, PhoneSettingsStore.phoneVolume(), 0xFFAFCBFF, ControlGlyph.SOUND);

        // Full-width notification entry point spans both columns.
        boolean notificationsHover = inside(mouseX, mouseY, 18.0F, 367.0F, 282.0F, 445.0F);
        drawRoundedRect(graphics, x(18.0F), y(367.0F), x(282.0F), y(445.0F), size(18.0F), notificationsHover ? 0xF02A323D : glass);
        // With zero unread the bell circle stays grey; any unread uses the accent color and shows
        // the count text.
        int unread = totalAttentionCount();
        int notificationColor = unread > 0 ? accent : 0xFF3A434E;
        fillCircle(graphics, x(47.0F), y(406.0F), size(17.0F), notificationColor);
        drawUiGlyph(
                graphics,
                MPhoneUiGlyphRenderer.Glyph.BELL,
                47,
                406,
                22,
                0xFFFFFFFF
        );
        PhoneModernText.drawColoredFitted(graphics, PhoneSettingsStore.text("Bildirimler", "Notifications"), x(72.0F), y(382.0F), size(9.0F), size(112.0F), 0xFFFFFFFF);
        String unreadText = unread == 0 ? PhoneSettingsStore.text("Yeni etkinlik yok", "No new activity") : unread + PhoneSettingsStore.text(" okunmamış", " unread");
        PhoneModernText.drawColoredFitted(graphics, unreadText, x(72.0F), y(406.0F), size(6.0F), size(112.0F), 0xFFA9B2BD);
        drawNotificationAppRow(graphics, 190, 395);
        // Two short lines meeting at (150, 539) form an upward chevron near the bottom of the
        // sheet.
        drawGlyphLine(graphics, 143.0F, 546.0F, 150.0F, 539.0F, 1.2F, 0x7FFFFFFF);
        drawGlyphLine(graphics, 150.0F, 539.0F, 157.0F, 546.0F, 1.2F, 0x7FFFFFFF);
    }

    private void drawConnectivityToggle(GuiGraphics graphics, int mouseX, int mouseY, int centerX, int centerY, String label, boolean active, int activeColor, ControlGlyph glyph, boolean crossed) {
        // The hover box reaches 31 units below the center so the label at centerY + 23 is
        // included; the active color takes priority over the hover shade.
        boolean hover = inside(mouseX, mouseY, centerX - 25, centerY - 23, centerX + 25, centerY + 31);
        int circleColor = active ? activeColor : hover ? 0xFF48515C : 0xFF353D47;
        fillCircle(graphics, x(centerX), y(centerY), size(17.0F), circleColor);
        drawControlGlyph(graphics, glyph, centerX, centerY, 9, 0xFFFFFFFF, crossed);
        PhoneModernText.drawCenteredColoredFitted(graphics, label, x(centerX), y(centerY + 23), size(6.0F), size(54.0F), active ? 0xFFFFFFFF : 0xFFB7C0CA);
    }

    private void drawModeTile(GuiGraphics graphics, int mouseX, int mouseY, int left, int top, int right, int bottom, String title, String detail, boolean active, int activeColor, ControlGlyph glyph) {
        // Tall tile with a glyph circle 50 units below the top, title at 94, detail at 121 and a
        // status dot 14 above the bottom. Text is fitted to the tile width minus 18, which is 71
        // units for the focus tile (18..107).
        boolean hover = inside(mouseX, mouseY, left, top, right, bottom);
        drawRoundedRect(graphics, x(left), y(top), x(right), y(bottom), size(17.0F), hover ? 0xEF2B333E : 0xE51A2028);
        drawRoundedRect(graphics, x(left + 1), y(top + 1), x(right - 1), y(top + 3), size(1.0F), 0x18FFFFFF);
        int centerX = (left + right) / 2;
        int circleColor = active ? activeColor : 0xFF39424D;
        fillCircle(graphics, x(centerX), y(top + 50), size(22.0F), circleColor);
        drawControlGlyph(graphics, glyph, centerX, top + 50, 11, 0xFFFFFFFF, false);
        PhoneModernText.drawCenteredColoredFitted(graphics, title, x(centerX), y(top + 94), size(10.0F), size(right - left - 18), 0xFFFFFFFF);
        PhoneModernText.drawCenteredColoredFitted(graphics, detail, x(centerX), y(top + 121), size(7.0F), size(right - left - 18), active ? 0xFFD9D1FF : 0xFFA9B2BD);
        fillCircle(graphics, x(centerX), y(bottom - 14), size(2.0F), active ? activeColor : 0xFF59636F);
    }

    private void drawVerticalControl(GuiGraphics graphics, int mouseX, int mouseY, int left, int top, int right, int bottom, float rawValue, int fillColor, ControlGlyph glyph) {
        // The fill rises from the bottom in proportion to the clamped value. Example for the
        // 197..353 tiles: value 0.5 gives fillTop = 353 - round(156 * 0.5) = 275.
        float value = Math.max(0.0F, Math.min(1.0F, rawValue));
        boolean hover = inside(mouseX, mouseY, left, top, right, bottom);
        drawRoundedRect(graphics, x(left), y(top), x(right), y(bottom), size(20.0F), hover ? 0xFF343C46 : 0xFF272E37);
        int fillTop = bottom - Math.round((bottom - top) * value);
        if (fillTop < bottom) {
            drawVerticalControlFill(graphics, left, top, right, bottom, fillTop, fillColor);
        }
        drawRoundedRect(graphics, x(left), y(top), x(right), y(top + 2), size(1.0F), 0x24FFFFFF);

        // Keep glyph contrast as the fill level crosses it.
        int iconY = bottom - 27;
        // The glyph center is 27 units above the bottom. Once the fill top reaches 9 units below
        // it, which on these tiles means a value of about (353 - 335) / 156 = 11.5 percent, the
        // glyph turns dark to stay readable on the light fill.
        int iconColor = fillTop <= iconY + 9 ? 0xFF27313D : 0xFFF6F8FB;
        // Only the sound slider shows a crossed glyph, and only at a value of 0.01 or less.
        drawControlGlyph(graphics, glyph, (left + right) / 2, iconY, 9, iconColor, value <= 0.01F && glyph == ControlGlyph.SOUND);
    }

    private void drawVerticalControlFill(
            GuiGraphics graphics,
            int left,
            int top,
            int right,
            int bottom,
            int fillTop,
            int color
    ) {
        // Fills one pixel row at a time from the fill top to the tile bottom, narrowing each row
        // by roundedInset with the tile's 20-unit radius. The fill therefore follows the rounded
        // corners, including the top ones when the fill is nearly full.
        int pixelLeft = x(left);
        int pixelTop = y(top);
        int pixelRight = x(right);
        int pixelBottom = y(bottom);
        // Clamped to the tile top so rounding never starts the fill above it.
        int pixelFillTop = Math.max(pixelTop, y(fillTop));
        int cornerRadius = size(20.0F);
        for (int py = pixelFillTop; py < pixelBottom; py++) {
            int inset = roundedInset(py, pixelTop, pixelBottom, cornerRadius);
            // Skips rows where the two insets meet, which happens in the corner rows of very
            // narrow tiles.
            if (pixelLeft + inset < pixelRight - inset) {
                graphics.m_280509_(pixelLeft + inset, py, pixelRight - inset, py + 1, color);
            }
        }
    }

    private void drawNotificationAppRow(GuiGraphics graphics, int left, int top) {
        // Up to four 18-unit icons, 21 units apart, each with a red dot. With none, a grey circle
        // with a green check made of two lines is drawn instead.
        List<PhoneApp> apps = statusNotificationApps();
        int count = Math.min(4, apps.size());
        int iconDesignSize = 18;
        for (int i = 0; i < count; i++) {
            int iconSize = size(iconDesignSize);
            MPhoneAppIconRenderer.draw(graphics, apps.get(i), x(left + i * 21), y(top), iconSize, false);
            fillCircle(graphics, x(left + i * 21 + 16), y(top + 2), size(2.0F), 0xFFFF3B30);
        }
        if (count == 0) {
            fillCircle(graphics, x(left + 49), y(top + 11), size(13.0F), 0xFF303944);
            drawGlyphLine(graphics, left + 43, top + 11, left + 48, top + 16, 1.2F, 0xFF8BD5A7);
            drawGlyphLine(graphics, left + 48, top + 16, left + 56, top + 6, 1.2F, 0xFF8BD5A7);
        }
    }

    /**
     * Local names for control glyphs; drawControlGlyph maps them onto MPhoneUiGlyphRenderer
     * glyphs, with crossed variants for WIFI and SOUND.
     */
    private enum ControlGlyph {AIRPLANE, WIFI, BLUETOOTH, SOUND, MOON, SUN}

    private void drawControlGlyph(
            GuiGraphics graphics,
            ControlGlyph glyph,
            int centerX,
            int centerY,
            int radius,
            int color,
            boolean crossed
    ) {
        MPhoneUiGlyphRenderer.Glyph resolved = switch (glyph) {
            case AIRPLANE -> MPhoneUiGlyphRenderer.Glyph.AIRPLANE;
            case WIFI -> crossed
                    ? MPhoneUiGlyphRenderer.Glyph.WIFI_OFF
                    : MPhoneUiGlyphRenderer.Glyph.WIFI;
            case BLUETOOTH -> MPhoneUiGlyphRenderer.Glyph.BLUETOOTH;
            case SOUND -> crossed
                    ? MPhoneUiGlyphRenderer.Glyph.SOUND_OFF
                    : MPhoneUiGlyphRenderer.Glyph.SOUND;
            case MOON -> MPhoneUiGlyphRenderer.Glyph.MOON;
            case SUN -> MPhoneUiGlyphRenderer.Glyph.SUN;
        };
        // radius becomes a design size of 2.55 times itself, at least 14: radius 9 gives
        // round(22.95) = 23, and radius 11 gives 28.
        drawUiGlyph(graphics, resolved, centerX, centerY, Math.max(14, Math.round(radius * 2.55F)), color);
    }

    private void drawUiGlyph(
            GuiGraphics graphics,
            MPhoneUiGlyphRenderer.Glyph glyph,
            int centerX,
            int centerY,
            int designSize,
            int color
    ) {
        // centerX and centerY are the glyph center in phone() design units; the pixel size is
        // computed once, so the draw origin is exactly half of it up and to the left.
        int renderedSize = size(designSize);
        MPhoneUiGlyphRenderer.draw(
                graphics,
                glyph,
                x(centerX) - renderedSize / 2,
                y(centerY) - renderedSize / 2,
                renderedSize,
                color
        );
    }

    private void drawAirplaneGlyph(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        int body = Math.max(1, radius / 5);
        drawRoundedRect(graphics, x(centerX - radius), y(centerY - body), x(centerX + radius), y(centerY + body + 1), size(body), color);
        drawGlyphLine(graphics, centerX - 1, centerY, centerX + 3, centerY - radius, 1.4F, color);
        drawGlyphLine(graphics, centerX - 1, centerY, centerX + 3, centerY + radius, 1.4F, color);
        drawGlyphLine(graphics, centerX - radius + 2, centerY, centerX - radius, centerY - radius * 0.45F, 1.2F, color);
        drawGlyphLine(graphics, centerX - radius + 2, centerY, centerX - radius, centerY + radius * 0.45F, 1.2F, color);
    }

    private void drawBluetoothGlyph(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        drawGlyphLine(graphics, centerX, centerY - radius, centerX, centerY + radius, 1.3F, color);
        drawGlyphLine(graphics, centerX, centerY - radius, centerX + radius * 0.65F, centerY - radius * 0.35F, 1.3F, color);
        drawGlyphLine(graphics, centerX + radius * 0.65F, centerY - radius * 0.35F, centerX - radius * 0.55F, centerY + radius * 0.65F, 1.3F, color);
        drawGlyphLine(graphics, centerX - radius * 0.55F, centerY - radius * 0.65F, centerX + radius * 0.65F, centerY + radius * 0.35F, 1.3F, color);
        drawGlyphLine(graphics, centerX + radius * 0.65F, centerY + radius * 0.35F, centerX, centerY + radius, 1.3F, color);
    }

    private void drawWifiGlyph(
            GuiGraphics graphics,
            int centerX,
            int baseY,
            int radius,
            int color,
            boolean off
    ) {
        int resolvedColor = off ? withAlpha(color, 105) : color;
        drawWifiArc(graphics, centerX, baseY, radius, 1.2F, resolvedColor);
        drawWifiArc(
                graphics,
                centerX,
                baseY,
                Math.max(3, Math.round(radius * 0.58F)),
                1.2F,
                resolvedColor
        );
        fillCircle(
                graphics,
                x(centerX),
                y(baseY),
                size(Math.max(1, radius / 5)),
                resolvedColor
        );
        if (off) {
            drawGlyphLine(
                    graphics,
                    centerX - radius * 0.72F,
                    baseY - radius * 0.88F,
                    centerX + radius * 0.72F,
                    baseY + radius * 0.18F,
                    1.2F,
                    0xFFFF6B6B
            );
        }
    }

    private void drawWifiArc(
            GuiGraphics graphics,
            int centerX,
            int baseY,
            int radius,
            float stroke,
            int color
    ) {
        for (int angle = 205; angle <= 335; angle += 5) {
            double radians = Math.toRadians(angle);
            float px = centerX + (float) Math.cos(radians) * radius;
            float py = baseY + (float) Math.sin(radians) * radius;
            fillCircle(graphics, x(px), y(py), Math.max(1, size(stroke) / 2), color);
        }
    }

    private void drawSignalGlyph(
            GuiGraphics graphics,
            int left,
            int bottom,
            int width,
            int color,
            boolean enabled
    ) {
        int resolvedColor = enabled ? color : withAlpha(color, 95);
        int barWidth = Math.max(2, width / 6);
        for (int i = 0; i < 4; i++) {
            int height = 3 + i * 3;
            int barLeft = left + i * (barWidth + 1);
            drawRoundedRect(
                    graphics,
                    x(barLeft),
                    y(bottom - height),
                    x(barLeft + barWidth),
                    y(bottom),
                    size(1.0F),
                    resolvedColor
            );
        }
        if (!enabled) {
            drawGlyphLine(
                    graphics,
                    left,
                    bottom - 11,
                    left + width,
                    bottom,
                    1.0F,
                    0xFFFF6B6B
            );
        }
    }

    private void drawSpeakerGlyph(
            GuiGraphics graphics,
            int centerX,
            int centerY,
            int radius,
            int color,
            boolean muted
    ) {
        int half = Math.max(2, radius / 2);
        graphics.m_280509_(
                x(centerX - radius),
                y(centerY - half),
                x(centerX - radius / 2),
                y(centerY + half + 1),
                color
        );
        for (int dy = -radius; dy <= radius; dy++) {
            int inset = Math.abs(dy) * Math.max(1, radius / 4) / Math.max(1, radius);
            int left = centerX - radius / 2;
            int right = centerX + 1 - inset;
            graphics.m_280509_(x(left), y(centerY + dy), x(right), y(centerY + dy + 1), color);
        }
        if (muted) {
            drawGlyphLine(
                    graphics,
                    centerX - radius * 0.72F,
                    centerY - radius * 0.82F,
                    centerX + radius * 0.85F,
                    centerY + radius * 0.82F,
                    1.3F,
                    0xFFFF6B6B
            );
            return;
        }
        drawGlyphLine(graphics, centerX + 2, centerY - radius * 0.55F, centerX + radius * 0.55F, centerY - radius * 0.18F, 1.0F, color);
        drawGlyphLine(graphics, centerX + radius * 0.55F, centerY - radius * 0.18F, centerX + radius * 0.55F, centerY + radius * 0.18F, 1.0F, color);
        drawGlyphLine(graphics, centerX + radius * 0.55F, centerY + radius * 0.18F, centerX + 2, centerY + radius * 0.55F, 1.0F, color);
    }

    private void drawMoonGlyph(GuiGraphics graphics, int centerX, int centerY, int radius, int color, int background) {
        fillCircle(graphics, x(centerX), y(centerY), size(radius), color);
        fillCircle(graphics, x(centerX + radius * 0.45F), y(centerY - radius * 0.35F), size(Math.max(2, radius - 2)), background);
    }

    private void drawSunGlyph(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        fillCircle(graphics, x(centerX), y(centerY), size(Math.max(2, radius / 3)), color);
        for (int i = 0; i < 8; i++) {
            double angle = Math.PI * 2.0D * i / 8.0D;
            float innerX = centerX + (float) Math.cos(angle) * radius * 0.58F;
            float innerY = centerY + (float) Math.sin(angle) * radius * 0.58F;
            float outerX = centerX + (float) Math.cos(angle) * radius;
            float outerY = centerY + (float) Math.sin(angle) * radius;
            drawGlyphLine(graphics, innerX, innerY, outerX, outerY, 1.0F, color);
        }
    }

    private void drawBellGlyph(
            GuiGraphics graphics,
            int centerX,
            int centerY,
            int radius,
            int color
    ) {
        int domeRadius = Math.max(3, radius - 3);
        fillCircle(graphics, x(centerX), y(centerY - 2), size(domeRadius), color);
        graphics.m_280509_(
                x(centerX - domeRadius),
                y(centerY - 2),
                x(centerX + domeRadius + 1),
                y(centerY + radius - 2),
                color
        );
        drawRoundedRect(
                graphics,
                x(centerX - radius),
                y(centerY + radius - 3),
                x(centerX + radius),
                y(centerY + radius),
                size(1.0F),
                color
        );
        drawRoundedRect(
                graphics,
                x(centerX - 2),
                y(centerY - radius - 1),
                x(centerX + 2),
                y(centerY - radius + 2),
                size(1.0F),
                color
        );
        fillCircle(graphics, x(centerX), y(centerY + radius + 2), size(2.0F), color);
    }

    private void drawPreviousNextGlyph(
            GuiGraphics graphics,
            int centerX,
            int centerY,
            int radius,
            int color,
            boolean next
    ) {
        int direction = next ? 1 : -1;
        int barX = centerX + direction * radius;
        graphics.m_280509_(
                x(barX - (next ? 1 : 0)),
                y(centerY - radius),
                x(barX + (next ? 1 : 2)),
                y(centerY + radius + 1),
                color
        );
        for (int dy = -radius; dy <= radius; dy++) {
            int width = radius - Math.abs(dy) + 1;
            int from = next ? centerX - width : centerX;
            int to = next ? centerX : centerX + width;
            graphics.m_280509_(x(from), y(centerY + dy), x(to + 1), y(centerY + dy + 1), color);
        }
    }

    private void drawPlayTriangle(GuiGraphics graphics, int left, int centerY, int radius, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            int width = radius - Math.abs(dy) + 1;
            graphics.m_280509_(x(left), y(centerY + dy), x(left + width), y(centerY + dy + 1), color);
        }
    }

    private void drawBatteryGlyph(
            GuiGraphics graphics,
            int left,
            int top,
            int width,
            int height,
            float rawLevel,
            int color,
            int background
    ) {
        drawRoundedRect(
                graphics,
                x(left),
                y(top),
                x(left + width),
                y(top + height),
                size(3.0F),
                color
        );
        drawRoundedRect(
                graphics,
                x(left + 2),
                y(top + 2),
                x(left + width - 2),
                y(top + height - 2),
                size(1.0F),
                background
        );
        float level = Math.max(0.0F, Math.min(1.0F, rawLevel));
        int innerWidth = Math.max(0, Math.round((width - 5) * level));
        int fillColor = level <= 0.2F ? 0xFFFF453A : color;
        if (innerWidth > 0) {
            drawRoundedRect(
                    graphics,
                    x(left + 2),
                    y(top + 2),
                    x(Math.min(left + width - 2, left + 2 + innerWidth)),
                    y(top + height - 2),
                    size(1.0F),
                    fillColor
            );
        }
        drawRoundedRect(
                graphics,
                x(left + width + 1),
                y(top + 3),
                x(left + width + 3),
                y(top + height - 3),
                size(1.0F),
                color
        );
    }

    private void drawGlyphLine(GuiGraphics graphics, float fromX, float fromY, float toX, float toY, float thickness, int color) {
        // Draws a line in design units as a row of dots. steps is twice the longer axis, so the
        // dots are half a unit apart: (143, 546) to (150, 539) has both deltas at 7, giving 14
        // steps and 15 dots. The dot radius is half the scaled thickness, at least 1 pixel.
        float deltaX = toX - fromX;
        float deltaY = toY - fromY;
        int steps = Math.max(1, Math.round(Math.max(Math.abs(deltaX), Math.abs(deltaY)) * 2.0F));
        int radius = Math.max(1, size(thickness) / 2);
        for (int i = 0; i <= steps; i++) {
            float progress = i / (float) steps;
            fillCircle(graphics, x(fromX + deltaX * progress), y(fromY + deltaY * progress), radius, color);
        }
    }

    private int withAlpha(int color, int alpha) {
        return (Math.max(0, Math.min(255, alpha)) << 24) | (color & 0x00FFFFFF);
    }

    protected boolean handleDynamicIslandClick(double mouseX, double mouseY) {
        if (f_96541_ == null) {
            return false;
        }
        // The hit area follows the island as drawn: its width comes from the shared animated
        // value, at least 78, and the taller bounds apply while a call or music is active.
        boolean hasCall = PhoneClientData.hasCall();
        int attentionCount = totalAttentionCount();
        boolean music = !hasCall && PhoneMusicPlayerState.isPlaying();
        boolean expanded = hasCall || music;
        int islandWidth = Math.max(78, Math.round(animatedIslandWidth));
        int islandLeft = 150 - islandWidth / 2;
        int islandRight = 150 + islandWidth / 2;
        int islandTop = expanded ? 11 : 14;
        int islandBottom = expanded ? 38 : 34;
        if (!frameInside(mouseX, mouseY, islandLeft, islandTop, islandRight, islandBottom)) {
            return false;
        }
        // Lock and PIN screens consume the tap without navigating unless there is a call, so a tap
        // here never leaves a locked screen except to reach the active call.
        if (((this instanceof ZPhoneLockScreen) || (this instanceof DuoLockScreen)
                || (this instanceof AbstractZPhonePinScreen)) && !hasCall) {
            return true;
        }
        // Marks the opening transition before the new screen is pushed. A call wins, then music;
        // otherwise the notification center opens, with or without unread items.
        ZPhoneTransitionState.beginAppOpen();
        if (hasCall) {
            PhoneNavigationState.open(f_96541_, this, new ZPhoneCallScreen());
        } else if (music) {
            PhoneNavigationState.open(f_96541_, this, new ZPhoneMusicScreen());
        } else if (attentionCount > 0) {
            PhoneNavigationState.open(
                    f_96541_,
                    this,
                    new ZPhoneNotificationCenterScreen()
            );
        } else {
            PhoneNavigationState.open(
                    f_96541_,
                    this,
                    new ZPhoneNotificationCenterScreen()
            );
        }
        return true;
    }

    /** Tap area around the home indicator pill. */
    protected final boolean isHomeIndicatorTap(double mouseX, double mouseY) {
        // On the classic device the tap area, 102..198 by 594..610, is wider and taller than the
        // pill drawn at 113..187 by 594..598.
        if (PhoneDeviceSession.isDuo()) {
            return DuoInterface.layout(f_96543_, f_96544_).inside(mouseX, mouseY, DuoLayout.HOME);
        }
        return frameInside(mouseX, mouseY, 102.0F, 594.0F, 198.0F, 610.0F);
    }

    protected final boolean handleSharedHomeClick(double mouseX, double mouseY, int button) {
        // Returns false without acting for other buttons and on lock and PIN screens, so those
        // clicks pass on to the next handler.
        if (button != 0
                || this instanceof ZPhoneLockScreen
                || this instanceof DuoLockScreen
                || this instanceof AbstractZPhonePinScreen
                || !isHomeIndicatorTap(mouseX, mouseY)) {
            return false;
        }
        ZPhoneClient.openHomeScreen();
        return true;
    }

    protected String callDuration() {
        // Minutes are not wrapped into hours, so 3725 seconds shows 62:05. A start time of 0 or
        // less shows 00:00, and a start time in the future clamps to 0 seconds.
        long startedAt = PhoneClientData.callStartedAt();
        if (startedAt <= 0L) {
            return "00:00";
        }
        long seconds = Math.max(0L, (System.currentTimeMillis() - startedAt) / 1000L);
        return String.format(
                Locale.ROOT,
                "%02d:%02d",
                seconds / 60L,
                seconds % 60L
        );
    }

    protected void drawBackButton(GuiGraphics graphics) {
        // A translucent circle at (33, 63) with a left-pointing chevron of seven stroke-sized
        // squares per arm: one arm runs from (36, 57) down to (30, 63), the other from (30, 63)
        // down to (36, 69).
        fillCircle(graphics, x(33.0F), y(63.0F), size(15.0F), 0x5FFFFFFF);
        int stroke = Math.max(1, size(2.0F));
        for (int step = 0; step <= 6; step++) {
            graphics.m_280509_(
                    x(36 - step),
                    y(57 + step),
                    x(36 - step) + stroke,
                    y(57 + step) + stroke,
                    0xFFFFFFFF
            );
            graphics.m_280509_(
                    x(30 + step),
                    y(63 + step),
                    x(30 + step) + stroke,
                    y(63 + step) + stroke,
                    0xFFFFFFFF
            );
        }
    }

    protected void drawBackButton(GuiGraphics graphics, String label) {
        drawBackButton(graphics);
        // A null or blank label draws only the button.
        if (label != null && !label.isBlank()) {
            PhoneModernText.drawColored(
                    graphics,
                    label,
                    x(53.0F),
                    y(58.0F),
                    size(7.0F),
                    0xFFEAF0F7
            );
        }
    }

    protected boolean handleBackButton(double mouseX, double mouseY) {
        // The hit area 15..96 by 45..83 covers the circle and a label to its right.
        if (!inside(mouseX, mouseY, 15.0F, 45.0F, 96.0F, 83.0F)) {
            return false;
        }
        PhoneNavigationState.backOrHome(f_96541_);
        return true;
    }


    /**
     * Order matters here: the pull preview is drawn first, then the brightness dim over the whole
     * display with the preview included, then the home pill on top of the dim.
     */
    protected void drawHomeIndicator(GuiGraphics graphics) {
        if (PhoneDeviceSession.isDuo()) {
            // Duo draws no classic home indicator.
            return;
        }
        // The preview appears only once the swipe passes 8 percent progress.
        if (controlSwipeTracking && controlSwipeProgress > 0.08F) {
            drawControlCenterPullPreview(graphics, controlSwipeProgress);
        }

        // Dim the display according to the brightness setting.
        float brightness = Math.max(0.05F, Math.min(1.0F, PhoneSettingsStore.brightness()));
        // Brightness is clamped to at least 0.05, so the dim never exceeds alpha round(0.95 * 205)
        // = 195; brightness 0.5 gives round(102.5) = 103.
        int dimAlpha = Math.round((1.0F - brightness) * 205.0F);
        if (dimAlpha > 0) {
            graphics.m_280509_(frameX(0), frameY(0), frameX(DESIGN_WIDTH), frameY(DESIGN_HEIGHT), dimAlpha << 24);
        }

        drawRoundedRect(graphics, frameX(113.0F), frameY(594.0F), frameX(187.0F), frameY(598.0F), frameSize(2.0F), 0xE6FFFFFF);
    }

    private void drawControlCenterPullPreview(GuiGraphics graphics, float rawProgress) {
        // Draws the control center sliding in with the swipe. Progress is eased with smoothstep
        // (3p² - 2p³), so 0.5 stays 0.5 and 0.25 becomes 0.156. The visible bottom is 8 + 594 *
        // eased design units, at most 602, and nothing is drawn while it is still at design y 8.
        float progress = Math.max(0.0F, Math.min(1.0F, rawProgress));
        float eased = progress * progress * (3.0F - 2.0F * progress);
        int bottom = frameY(Math.min(602, 8 + Math.round(594.0F * eased)));
        if (bottom <= frameY(8)) {
            return;
        }
        // The sheet slides down with the swipe instead of being scaled.
        beginOverlayLayer(graphics);
        // The outer m_85836_/m_85849_ pair holds the 400 offset in the third component for the
        // whole overlay and is closed last, after m_280618_; the scrim is drawn inside it but
        // before the inner pair.
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
        drawControlCenterScrim(graphics, eased);
        beginOverlayLayer(graphics);
        // The m_280588_ rectangle runs from the inset sheet top to the revealed bottom and is
        // closed by m_280618_ before the outer pop, so the calls close in reverse order of
        // opening.
        graphics.m_280588_(frameX(8), frameY(8), frameX(DESIGN_WIDTH - 8), bottom);
        // The sheet starts 138 design units above its final place and reaches 0 when eased is 1;
        // at eased 0.5 it sits 69 units up.
        int sheetOffsetY = -Math.round(frameSize(138.0F) * (1.0F - eased));
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0.0F, sheetOffsetY, 0.0F);
        drawRoundedRect(graphics, frameX(8), frameY(8), frameX(DESIGN_WIDTH - 8), frameY(DESIGN_HEIGHT - 8), frameSize(23.0F), 0xE20A1018);
        finishOverlayBackground(graphics);
        // Passing -1, -1 keeps every control in its non-hover color.
        drawControlCenterContents(graphics, -1, -1);
        graphics.m_280262_();
        graphics.m_280168_().m_85849_();
        graphics.m_280618_();
        graphics.m_280168_().m_85849_();
    }

    protected boolean isCaretVisible() {
        // Toggles every 530 ms, visible in the first half of each 1060 ms cycle.
        return (System.currentTimeMillis() / 530L) % 2L == 0L;
    }

    protected void drawText(
            GuiGraphics graphics,
            String text,
            float designX,
            float designY,
            float designHeight,
            int color,
            boolean centered
    ) {
        // Text is fitted to the room inside a 12-unit margin on each side. Left-aligned text gets
        // 288 - designX; centered text gets twice the distance to the nearer margin, so 276 at x
        // 150 and 76 at x 50. Either way it gets at least 12 units, even when designX lies outside
        // the margins.
        String safe = text == null ? "" : text;
        float designMaxWidth = centered
                ? Math.max(12.0F, 2.0F * Math.min(designX - 12.0F, 288.0F - designX))
                : Math.max(12.0F, 288.0F - designX);
        if (centered) {
            PhoneModernText.drawCenteredColoredFitted(
                    graphics,
                    safe,
                    x(designX),
                    y(designY),
                    size(designHeight),
                    size(designMaxWidth),
                    color
            );
        } else {
            PhoneModernText.drawColoredFitted(
                    graphics,
                    safe,
                    x(designX),
                    y(designY),
                    size(designHeight),
                    size(designMaxWidth),
                    color
            );
        }
    }

    protected void drawRoundedRect(
            GuiGraphics graphics,
            int left,
            int top,
            int right,
            int bottom,
            int radius,
            int color
    ) {
        // Takes pixel coordinates, not design units. A rect with no width or height draws nothing;
        // the radius is clamped to half the shorter side, and a radius of 1 or less gives a plain
        // rect.
        if (right <= left || bottom <= top) {
            return;
        }
        int r = Math.max(1, Math.min(radius, Math.min((right - left) / 2, (bottom - top) / 2)));
        if (r <= 1) {
            graphics.m_280509_(left, top, right, bottom, color);
            return;
        }
        // Draws a full-height center column plus, when there is room, a full-width middle band.
        // The loop then adds one row per unit of radius at the top and bottom, inset by the
        // circle; for r = 4, rows 0..3 get insets 4, 2, 1, 1.
        graphics.m_280509_(left + r, top, right - r, bottom, color);
        if (bottom - top > r * 2) {
            graphics.m_280509_(left, top + r, right, bottom - r, color);
        }
        for (int offset = 0; offset < r; offset++) {
            int dy = r - offset;
            int inset = r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            graphics.m_280509_(left + inset, top + offset, right - inset, top + offset + 1, color);
            int bottomY = bottom - offset - 1;
            graphics.m_280509_(left + inset, bottomY, right - inset, bottomY + 1, color);
        }
    }

    protected void fillCircle(GuiGraphics graphics, int centerX, int centerY, int radius, int color) {
        // Takes pixel coordinates and fills rows from -r to r. Circles of radius 40 or more use
        // 3-row bands to cut the number of fills, each band taking the half width at its middle
        // row. For r = 2 the rows are 1, 3, 5, 3, 1 pixels wide.
        int r = Math.max(1, radius);
        int band = r >= 40 ? 3 : 1;
        for (int dy = -r; dy <= r; dy += band) {
            // Caps the last band at r + 1 so it never extends below the circle.
            int bandEnd = Math.min(r + 1, dy + band);
            int sampleDy = Math.min(r, dy + ((bandEnd - dy) / 2));
            int halfWidth = (int) Math.sqrt(Math.max(0, r * r - sampleDy * sampleDy));
            graphics.m_280509_(
                    centerX - halfWidth,
                    centerY + dy,
                    centerX + halfWidth + 1,
                    centerY + bandEnd,
                    color
            );
        }
    }

    private int roundedInset(int py, int top, int bottom, int radius) {
        // Horizontal inset of pixel row py inside a rect with rounded corners of the given radius,
        // 0 outside the corner rows. For r = 20 the top row is inset 20 and row top + 19 is inset
        // 20 - 19 = 1; the bottom mirrors this from bottom - r - 1.
        int r = Math.max(1, radius);
        if (py < top + r) {
            int dy = top + r - py;
            return r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
        }
        if (py >= bottom - r) {
            int dy = py - (bottom - r - 1);
            return r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
        }
        return 0;
    }

    private void fillCircleClippedToDisplay(
            GuiGraphics graphics,
            int centerX,
            int centerY,
            int circleRadius,
            int color,
            int left,
            int top,
            int right,
            int bottom,
            int cornerRadius
    ) {
        int r = Math.max(1, circleRadius);
        int band = r >= 40 ? 3 : 1;
        for (int dy = -r; dy <= r; dy += band) {
            int bandEnd = Math.min(r + 1, dy + band);
            int sampleDy = Math.min(r, dy + ((bandEnd - dy) / 2));
            int py = centerY + dy;
            int pyEnd = centerY + bandEnd;
            if (pyEnd <= top || py >= bottom) {
                continue;
            }
            int circleHalf = (int) Math.sqrt(Math.max(0, r * r - sampleDy * sampleDy));
            int clippedTop = Math.max(top, py);
            int clippedBottom = Math.min(bottom, pyEnd);
            int rounded = roundedInset((clippedTop + clippedBottom) / 2, top, bottom, cornerRadius);
            int from = Math.max(centerX - circleHalf, left + rounded);
            int to = Math.min(centerX + circleHalf + 1, right - rounded);
            if (from < to && clippedTop < clippedBottom) {
                graphics.m_280509_(from, clippedTop, to, clippedBottom, color);
            }
        }
    }

    private int blend(int from, int to, float t) {
        // Linear per-channel ARGB interpolation with t clamped to 0..1; the unsigned shifts keep
        // alpha from sign-extending. Halfway between 0xFF071018 and 0xFF05080D gives 0xFF060C13,
        // with blue 18.5 rounding up to 19.
        t = Math.max(0.0F, Math.min(1.0F, t));
        int a = Math.round(((from >>> 24) & 0xFF) + (((to >>> 24) & 0xFF) - ((from >>> 24) & 0xFF)) * t);
        int r = Math.round(((from >>> 16) & 0xFF) + (((to >>> 16) & 0xFF) - ((from >>> 16) & 0xFF)) * t);
        int g = Math.round(((from >>> 8) & 0xFF) + (((to >>> 8) & 0xFF) - ((from >>> 8) & 0xFF)) * t);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * t);
        return (a << 24) | (r << 16) | (g << 8) | b;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // On Duo the tap first goes to DuoAnimation in Duo design units (the pixel offset from the
        // surface origin divided by its scale), then DuoInterface gets the click. Only if it
        // declines do the island, home and base handlers run, in that order.
        if (PhoneDeviceSession.isDuo()) {
            DuoLayout.Surface surface = DuoInterface.layout(f_96543_, f_96544_);
            DuoAnimation.tap(Math.round((float) (mouseX - surface.x()) / surface.scale()), Math.round((float) (mouseY - surface.y()) / surface.scale()));
            if (DuoInterface.click(this, f_96543_, f_96544_, mouseX, mouseY, button)) {
                return true;
            }
        }
        // The island reacts only to the primary button; handleSharedHomeClick checks the button
        // itself.
        if (button == 0 && handleDynamicIslandClick(mouseX, mouseY)) {
            return true;
        }
        if (handleSharedHomeClick(mouseX, mouseY, button)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Swipes are tracked only for the primary button, and never on the control center itself
        // or on lock, PIN and setup screens.
        if (button == 0 && f_96541_ != null
                && !(this instanceof ZPhoneControlCenterScreen)
                && !(this instanceof ZPhoneLockScreen)
                && !(this instanceof DuoLockScreen)
                && !(this instanceof AbstractZPhonePinScreen)
                && !(this instanceof ZPhoneSetupScreen)) {
            // This is the pointer position before this drag step. Tracking starts only if it was
            // within design y 36 of the display top and between x 205 and 288, the right part of
            // the status bar.
            double previousY = mouseY - dragY;
            // Track a downward swipe that starts at the top-right edge of the
            // display, so ordinary content taps and scrolls are unaffected.
            if (!controlSwipeTracking
                    && previousY <= frameY(36.0F)
                    && mouseX >= frameX(205.0F) && mouseX <= frameX(288.0F)) {
                controlSwipeTracking = true;
                controlSwipeStartY = previousY;
                controlSwipeProgress = 0.0F;
            }
            if (controlSwipeTracking) {
                // Progress ignores the first 18 design units of travel and reaches 1 after 560
                // more, both measured in device pixels; 298 design units down gives (298 - 18) /
                // 560 = 0.5. While tracking, returning true skips the base drag handling.
                double distance = Math.max(0.0D, mouseY - controlSwipeStartY);
                double adjusted = Math.max(0.0D, distance - frameSize(18.0F));
                controlSwipeProgress = Math.max(
                        0.0F,
                        Math.min(
                                1.0F,
                                (float) (adjusted / Math.max(1.0D, frameSize(560.0F)))
                        )
                );
                return true;
            }
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Any release during tracking is consumed and resets the swipe. The control center opens
        // at 22 percent progress or more and receives the same smoothstep value the preview
        // showed, so 0.22 becomes 0.124.
        if (controlSwipeTracking) {
            float releasedProgress = controlSwipeProgress;
            boolean open = releasedProgress >= 0.22F;
            // State is cleared before opening, so the preview is gone on the next draw whatever
            // the outcome.
            controlSwipeTracking = false;
            controlSwipeProgress = 0.0F;
            if (open && f_96541_ != null
                    && !(this instanceof ZPhoneControlCenterScreen)
                    && !(this instanceof ZPhoneLockScreen)
                    && !(this instanceof DuoLockScreen)
                    && !(this instanceof AbstractZPhonePinScreen)
                    && !(this instanceof ZPhoneSetupScreen)) {
                float visibleProgress =
                        releasedProgress * releasedProgress
                                * (3.0F - 2.0F * releasedProgress);
                PhoneNavigationState.openControlCenter(
                        f_96541_,
                        this,
                        visibleProgress
                );
            }
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public void m_7379_() {
        // Does nothing without f_96541_. Duo home and lock screens leave through
        // DuoTransitionScreen. Classic home and lock screens mark the phone closed, clear
        // navigation and turn off the held phone before the base close. Any other screen goes to
        // PhoneNavigationState.backOrHome instead of closing.
        if (f_96541_ == null) {
            return;
        }
        if (PhoneDeviceSession.isDuo()
                && (this instanceof DuoHomeScreen || this instanceof DuoLockScreen)) {
            DuoTransitionScreen.close(f_96541_);
            return;
        }
        if (this instanceof ZPhoneHomeScreen || this instanceof ZPhoneLockScreen) {
            ZPhoneClient.markPhoneClosed();
            PhoneNavigationState.clear();
            ZPhoneHeldModelState.turnOffHeldPhone();
            super.m_7379_();
            return;
        }
        PhoneNavigationState.backOrHome(f_96541_);
    }

    /**
     * Pixel origin and size of the drawn display plus pixels per design unit; returned by phone()
     * and rawPhone().
     */
    protected record DrawData(int x, int y, int width, int height, float scale) {
    }

    /**
     * Pixel rect of the fitted frame texture plus pixels per texture pixel; rawPhone multiplies
     * that scale by 2.36 to get pixels per design unit.
     */
    private record ClassicCaseData(int x, int y, int width, int height, float scale) {
    }
}
