/*
 * Draws and drives a phone home screen with several parts: a weather card and search bar on the
 * first page, paged app grids, a two-app dock, an optional single-page all-apps grid, and an edit
 * mode for moving, removing and re-adding home apps. The drawing method lays out pages at
 * horizontal offsets, so drags, snap-backs and timed page transitions all use one drawing path.
 * Input handlers only set state fields such as drag offset, start times, the launching app, search
 * text and edit selections. The periodic update method then completes each timed change once its
 * duration has passed. App placement is read from PhoneAppLayoutStore on every call, and the
 * current page is copied into a static field so a new instance opens on it.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhoneClientData;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneAppLayoutStore;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneSearchMotion;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.ZPhoneTransitionState;
import com.syvatro.newphone.marketplace.client.MarketplaceClient;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.SharedConstants;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * All coordinate constants below are in the same 300-by-610 space that the full-screen fills span,
 * from 0,0 to 300,610, and they are passed through x, y and size before drawing.
 */
public final class ZPhoneHomeScreen extends AbstractZPhoneScreen {
    private static final ResourceLocation ICONS = new ResourceLocation("newphone", "textures/gui/phone/app_icons.png");
    private static final ResourceLocation ICONS_HOVER = new ResourceLocation("newphone", "textures/gui/phone/app_icons_hover.png");
    private static final ResourceLocation WEATHER_ICONS = new ResourceLocation("newphone", "textures/gui/phone/weather_icons.png");
    /**
     * The icon atlas is 384 square with 96-pixel cells, so it holds a 4-by-4 grid that is indexed
     * row-major by PhoneApp.iconIndex.
     */
    private static final int ICON_TEXTURE_SIZE = 384;
    private static final int ICON_CELL = 96;
    /**
     * The weather strip is one row of four 64-pixel cells (256 by 64), indexed by
     * WeatherVisual.iconIndex.
     */
    private static final int WEATHER_CELL = 64;

    private static final int WEATHER_LEFT = 18;
    private static final int WEATHER_TOP = 54;
    private static final int WEATHER_RIGHT = 282;
    private static final int WEATHER_BOTTOM = 204;

    private static final int SEARCH_LEFT = 18;
    private static final int SEARCH_TOP = 223;
    private static final int SEARCH_RIGHT = 282;
    private static final int SEARCH_BOTTOM = 255;
    private static final int SEARCH_IDLE_LEFT = 100;
    private static final int SEARCH_IDLE_RIGHT = 200;
    private static final int SEARCH_CENTER_Y = 239;

    private static final long APP_LAUNCH_DURATION_MS = 280L;
    private static final long PAGE_TRANSITION_DURATION_MS = 320L;
    /**
     * This field is static, so it outlives any one screen; the no-argument constructor reopens on
     * it, and most page changes write back to it.
     */
    private static int rememberedPage;
    /**
     * The first page has a two-row, three-column grid placed below the weather card and search
     * bar; search results reuse these six slots.
     */
    private static final int[] PAGE_ONE_X = {62, 150, 238, 62, 150, 238};
    private static final int[] PAGE_ONE_Y = {319, 319, 319, 436, 436, 436};
    /**
     * Pages after the first use a three-by-three grid of nine slots that starts higher, because
     * they have no weather card or search bar.
     */
    private static final int[] GRID_X = {62, 150, 238, 62, 150, 238, 62, 150, 238};
    private static final int[] GRID_Y = {150, 150, 150, 275, 275, 275, 400, 400, 400};
    /**
     * The all-apps layout uses four columns and five rows, so at most 20 apps are shown and can be
     * tapped.
     */
    private static final int[] ALL_APPS_X = {42, 114, 186, 258, 42, 114, 186, 258, 42, 114, 186, 258, 42, 114, 186, 258, 42, 114, 186, 258};
    private static final int[] ALL_APPS_Y = {77, 77, 77, 77, 169, 169, 169, 169, 261, 261, 261, 261, 353, 353, 353, 353, 445, 445, 445, 445};
    /**
     * The dock has two fixed centres on one row, so only the first two dock apps are drawn or
     * clickable.
     */
    private static final int[] DOCK_X = {110, 190};
    private static final int DOCK_Y = 531;

    /**
     * While launchingApp is non-null, the screen shows only the launch animation and swallows
     * clicks. The origin is the tapped icon's centre in layout coordinates.
     */
    private PhoneApp launchingApp;
    private int launchOriginX;
    private int launchOriginY;
    private long launchStartedAt;
    /**
     * appPage is the page at rest. pageFrom and pageTo are only meaningful while pageTransitioning
     * is true.
     */
    private int appPage;
    private int pageFrom;
    private int pageTo;
    private long pageTransitionStartedAt;
    private boolean pageTransitioning;
    /**
     * This is the offset the outgoing page starts from. It is zero for a tapped dot and the
     * release offset for a drag, so the slide continues from where the finger let go.
     */
    private float pageTransitionStartOffset;
    /**
     * pageDragStartX is the pointer position in screen pixels where horizontal tracking began.
     * pageDragOffset is the clamped offset derived from it, between -300 and 300.
     */
    private boolean pageDragTracking;
    private double pageDragStartX;
    private float pageDragOffset;
    /**
     * A snap-back animates a short drag back to offset zero over PAGE_SNAP_DURATION_MS, starting
     * from pageSnapStartOffset.
     */
    private boolean pageSnapBack;
    private float pageSnapStartOffset;
    private long pageSnapStartedAt;
    private static final long PAGE_SNAP_DURATION_MS = 180L;
    /**
     * The search text is capped at 26 characters by the typing handler. Any non-empty text
     * switches page drawing to search results.
     */
    private final StringBuilder searchText = new StringBuilder();
    private boolean searchFocused;
    private final PhoneSearchMotion searchMotion = new PhoneSearchMotion();
    /**
     * This is the index into searchResultPages; it is reset to 0 whenever the query changes and
     * clamped in visibleApps.
     */
    private int searchPage;

    private boolean editMode;
    /**
     * A value of -1 means no slot is selected. Otherwise it is an absolute home-slot index, as
     * built by pageSlotBase plus a position on the page.
     */
    private int selectedEditSlot = -1;
    /**
     * This is the empty slot the add-app picker will fill, or -1 when the picker is closed.
     */
    private int addPickerSlot = -1;


    public ZPhoneHomeScreen() {
        // Reopens on the last page any instance recorded, which may be out of range if the layout
        // has shrunk since; the update method clamps it.
        this(rememberedPage);
    }

    public ZPhoneHomeScreen(int initialPage) {
        super(Component.m_237115_("screen.newphone.z_phone.home.title"));
        // Only negative pages are clamped here. An index past the last page is fixed later in the
        // update method and in appsForPage.
        this.appPage = Math.max(0, initialPage);
        rememberedPage = this.appPage;
    }

    public int currentPage() {
        return appPage;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        // In the all-apps layout there is only one page, no search bar and no edit mode, so every
        // related state is forced back to rest on each frame.
        if (allAppsLayout()) {
            appPage = 0;
            rememberedPage = 0;
            pageTransitioning = false;
            pageDragTracking = false;
            pageSnapBack = false;
            searchFocused = false;
            searchText.setLength(0);
            searchPage = 0;
            editMode = false;
            selectedEditSlot = -1;
            addPickerSlot = -1;
        }
        // During an app launch, the expanding launch overlay is drawn instead of the home content,
        // with the frame drawn over it.
        if (launchingApp != null) {
            drawAppLaunchTransition(graphics);
            drawFrame(graphics);
            return;
        }
        drawFrame(graphics);
        drawWallpaper(graphics);
        // While returning home, the content scales up from 0.94 to 1 and slides up from size(12)
        // below. For example, at progress 0.5 the scale is 0.97 and the drop is half of size(12).
        boolean homeReturning = ZPhoneTransitionState.kind() == ZPhoneTransitionState.Kind.HOME_RETURN;
        float homeReturnProgress = homeReturning ? ZPhoneTransitionState.progress() : 1.0F;
        if (homeReturning) {
            float contentScale = 0.94F + 0.06F * homeReturnProgress;
            float contentOffsetY = size(12.0F) * (1.0F - homeReturnProgress);
            int centerX = x(150.0F);
            int centerY = y(305.0F);
            // The pose is scaled about the point (150, 305) by translating there, scaling and
            // translating back. The matching pop below is guarded by the same homeReturning flag,
            // so pushes and pops stay paired.
            graphics.m_280168_().m_85836_();
            graphics.m_280168_().m_252880_(centerX, centerY + contentOffsetY, 0.0F);
            graphics.m_280168_().m_85841_(contentScale, contentScale, 1.0F);
            graphics.m_280168_().m_252880_(-centerX, -centerY, 0.0F);
        }
        drawStatusBar(graphics);
        // While dragging, the current page follows the finger, and the neighbour it would move to
        // is drawn one full page width (300) away on the side it enters from.
        if (pageDragTracking && searchText.isEmpty()) {
            int fromOffset = Math.round(pageDragOffset);
            drawPageContent(graphics, appPage, fromOffset, mouseX, mouseY);
            int target = pageDragTarget();
            if (target >= 0) {
                int direction = target > appPage ? 1 : -1;
                drawPageContent(graphics, target, fromOffset + direction * 300, mouseX, mouseY);
            }
        } else if (pageSnapBack && searchText.isEmpty()) {
            // The snap-back eases the released offset toward zero. For example, a release at 40
            // with progress 0.875 draws the current page at round(40 × 0.125) = 5.
            float progress = pageSnapProgress();
            int fromOffset = Math.round(pageSnapStartOffset * (1.0F - progress));
            drawPageContent(graphics, appPage, fromOffset, mouseX, mouseY);
            // A negative start offset means the finger moved left, so the page to the right was
            // showing. The bounds check skips a missing neighbour at either end.
            int target = pageSnapStartOffset < 0 ? appPage + 1 : appPage - 1;
            if (target >= 0 && target < pageCount()) {
                int direction = target > appPage ? 1 : -1;
                drawPageContent(graphics, target, fromOffset + direction * 300, mouseX, mouseY);
            }
        } else if (pageTransitioning && searchText.isEmpty()) {
            // The outgoing page slides from its start offset to -300 or +300, and the incoming
            // page stays 300 behind it. For example, going forward from -80 at progress 0.5 gives
            // -190 for the old page and 110 for the new one.
            float progress = pageTransitionProgress();
            int direction = pageTo > pageFrom ? 1 : -1;
            float endOffset = -direction * 300;
            int fromOffset = Math.round(pageTransitionStartOffset + (endOffset - pageTransitionStartOffset) * progress);
            int toOffset = fromOffset + direction * 300;
            drawPageContent(graphics, pageFrom, fromOffset, mouseX, mouseY);
            drawPageContent(graphics, pageTo, toOffset, mouseX, mouseY);
        } else {
            // With no drag, snap or transition, the current page is drawn at offset zero.
            drawPageContent(graphics, appPage, 0, mouseX, mouseY);
        }

        drawAppPageIndicator(graphics, mouseX, mouseY);
        drawDock(graphics, mouseX, mouseY);
        if (editMode) {
            drawEditChrome(graphics);
            if (addPickerSlot >= 0) drawAddAppPicker(graphics, mouseX, mouseY);
        }
        if (homeReturning) {
            // The pose is popped before the veil, so the dark veil covers the full area without
            // being scaled. Its alpha falls from 92 to 0; for example, it is 46 at progress 0.5.
            graphics.m_280168_().m_85849_();
            int veilAlpha = Math.round(92.0F * (1.0F - homeReturnProgress));
            if (veilAlpha > 0) graphics.m_280509_(x(0.0F), y(0.0F), x(300.0F), y(610.0F), veilAlpha << 24);
        }
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    private void drawPageContent(GuiGraphics graphics, int page, int offset, int mouseX, int mouseY) {
        // Clipping keeps sliding pages inside the area between 8 and 292 across and 40 and 486
        // down, so pages moving in from the side do not draw over the frame or the dock. Both
        // return paths disable the clip again.
        graphics.m_280588_(x(8.0F), y(40.0F), x(292.0F), y(486.0F));
        if (allAppsLayout()) {
            drawAllApps(graphics, offset, mouseX, mouseY);
            graphics.m_280618_();
            return;
        }
        // Only the first page carries the weather card and search bar, and they move with the page
        // offset.
        if (page == 0) {
            drawWeatherCard(graphics, offset);
            drawSearchBar(graphics, offset);
        }
        drawAppsForPage(graphics, page, offset, mouseX, mouseY);
        if (editMode) drawEditOverlayForPage(graphics, page, offset);
        graphics.m_280618_();
    }

    private void drawWeatherCard(GuiGraphics graphics, int offset) {
        WeatherVisual weather = resolveWeather();
        boolean night = isWeatherNight();
        // Only the horizontal edges take the page offset, so the card slides sideways with its
        // page.
        int left = x(WEATHER_LEFT + offset);
        int right = x(WEATHER_RIGHT + offset);
        int top = y(WEATHER_TOP);
        int bottom = y(WEATHER_BOTTOM);

        drawRoundedRect(graphics, left, top + size(2.0F), right, bottom + size(2.0F), size(24.0F), 0x24000000);
        drawWeatherSurface(graphics, left, top, right, bottom, size(24.0F), weather.topColor(night), weather.bottomColor(night));

        PhoneModernText.drawColoredNoShadow(graphics, "Minecraft", x(36 + offset), y(72), size(12.0F), 0xFFFFFFFF);
        PhoneModernText.drawColoredNoShadow(graphics, weather.temperature, x(33 + offset), y(96), size(43.0F), 0xFFFFFFFF);
        PhoneModernText.drawColoredNoShadow(graphics, weather.localizedDescription(night), x(36 + offset), y(150), size(10.0F), 0xFFFFFFFF);
        PhoneModernText.drawColoredNoShadow(graphics, weather.range, x(36 + offset), y(173), size(8.0F), 0xDDEAF3FA);
        drawWeatherSymbol(graphics, offset, weather, night);

        PhoneModernText.drawCenteredColoredNoShadow(graphics, PhoneSettingsStore.text("Yağış", "Rain"), x(238 + offset), y(151), size(7.0F), 0xCDEAF3FA);
        // The rain percentage is the value of m_46722_ at 1.0 times 100, rounded. It is 0 when
        // f_96541_ or its f_91073_ is null.
        int rain = f_96541_ != null && f_96541_.f_91073_ != null
                ? Math.round(f_96541_.f_91073_.m_46722_(1.0F) * 100.0F)
                : 0;
        PhoneModernText.drawCenteredColoredNoShadow(graphics, rain + "%", x(238 + offset), y(168), size(13.0F), 0xFFFFFFFF);
    }

    // Vertical gradient with rounded corners, drawn one row at a time.
    private void drawWeatherSurface(GuiGraphics graphics, int left, int top, int right, int bottom, int radius, int topColor, int bottomColor) {
        int height = bottom - top;
        // The radius is kept between 1 and half the smaller side, so the corner insets never
        // cross. For example, a 20-tall surface with radius 24 uses r = 10.
        int r = Math.max(1, Math.min(radius, Math.min((right - left) / 2, height / 2)));
        for (int row = 0; row < height; row++) {
            // dy is the distance from the row's centre to the corner circle's centre, and it is
            // non-zero only in the top and bottom r rows. With r = 10, row 0 has dy = 9.5 and an
            // inset of ceil(10 - sqrt(9.75)) = 7.
            double dy = row < r ? r - row - 0.5 : row >= height - r ? row - (height - r) + 0.5 : 0.0;
            int inset = dy == 0.0 ? 0 : (int)Math.ceil(r - Math.sqrt(Math.max(0.0, r * r - dy * dy)));
            // The colour is blended per channel from top to bottom, from row 0 to row height-1.
            // The divisor is at least 1, so a single-row surface uses the top colour.
            float progress = (float)row / Math.max(1, height - 1);
            int red = Math.round(((topColor >> 16) & 0xFF) * (1.0F - progress) + ((bottomColor >> 16) & 0xFF) * progress);
            int green = Math.round(((topColor >> 8) & 0xFF) * (1.0F - progress) + ((bottomColor >> 8) & 0xFF) * progress);
            int blue = Math.round((topColor & 0xFF) * (1.0F - progress) + (bottomColor & 0xFF) * progress);
            graphics.m_280509_(left + inset, top + row, right - inset, top + row + 1, 0xFF000000 | (red << 16) | (green << 8) | blue);
        }
    }

    private WeatherVisual resolveWeather() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return WeatherVisual.CLEAR;
        // Thunder is checked before rain, so a world reporting both shows the storm visual.
        if (f_96541_.f_91073_.m_46470_()) return WeatherVisual.THUNDER;
        if (f_96541_.f_91073_.m_46471_()) return WeatherVisual.RAIN;
        return WeatherVisual.CLEAR;
    }

    private boolean isWeatherNight() {
        if (f_96541_ == null || f_96541_.f_91073_ == null) return false;
        // floorMod keeps negative day times in the range 0 to 23999. Night is 13000 up to but not
        // including 23000.
        long dayTime = Math.floorMod(f_96541_.f_91073_.m_46468_(), 24000L);
        return dayTime >= 13000L && dayTime < 23000L;
    }

    private void drawWeatherSymbol(GuiGraphics graphics, int offset, WeatherVisual weather, boolean night) {
        if (weather == WeatherVisual.CLEAR && night) {
            // Crescent moon: a disc with a second, offset disc cut out of it.
            int centerX = x(238 + offset);
            int centerY = y(106.0F);
            int radius = size(19.0F);
            int cutX = size(8.0F);
            int cutY = -size(6.0F);
            int cutRadius = size(18.0F);
            // For each row, outer is the half-width of the moon disc. Where the row meets the cut
            // disc, which sits cutX right and cutY up, the row is stopped at the cut disc's left
            // edge. A row that would end at or before its own left edge is not drawn.
            for (int dy = -radius; dy <= radius; dy++) {
                int outer = (int)Math.sqrt(Math.max(0, radius * radius - dy * dy));
                int innerY = dy - cutY;
                int end = outer;
                if (Math.abs(innerY) <= cutRadius) {
                    int inner = (int)Math.sqrt(Math.max(0, cutRadius * cutRadius - innerY * innerY));
                    end = Math.min(end, cutX - inner);
                }
                if (end > -outer) graphics.m_280509_(centerX - outer, centerY + dy, centerX + end, centerY + dy + 1, 0xFFF5F2DE);
            }
            return;
        }
        // The clear daytime sky, rain and thunder take cells 0, 2 and 3 of the weather strip. Only
        // clear nights use the drawn crescent above.
        graphics.m_280411_(WEATHER_ICONS, x(213 + offset), y(81.0F), size(50), size(50), weather.iconIndex * WEATHER_CELL, 0, WEATHER_CELL, WEATHER_CELL, WEATHER_CELL * 4, WEATHER_CELL);
    }

    private boolean searchExpanded() {
        return this.searchFocused || !this.searchText.isEmpty();
    }

    private int searchLeft() {
        return PhoneSearchMotion.left(searchProgress());
    }

    private int searchRight() {
        return PhoneSearchMotion.right(searchProgress());
    }

    private float searchProgress() {
        // The expansion target follows searchExpanded, so the bar stays open while text remains
        // even after focus is lost. Each call samples searchMotion at the current nanosecond time.
        return searchMotion.sample(searchExpanded(), PhoneSettingsStore.animationsEnabled(), System.nanoTime());
    }

    private void drawSearchBar(GuiGraphics graphics, int offset) {
        float expansion = searchProgress();
        int designLeft = PhoneSearchMotion.left(expansion) + offset;
        int designRight = PhoneSearchMotion.right(expansion) + offset;
        int left = x(designLeft);
        int top = y(SEARCH_TOP);
        int right = x(designRight);
        int bottom = y(SEARCH_BOTTOM);
        drawRoundedRect(graphics, left, top + size(1.0F), right, bottom + size(1.0F), size(16.0F), 0x18000000);
        drawRoundedRect(graphics, left, top, right, bottom, size(16.0F), this.searchFocused ? 0x40FFFFFF : 0x20FFFFFF);
        drawRoundedRect(graphics, left + size(1.0F), top + size(1.0F), right - size(1.0F), bottom - size(1.0F),
                size(15.0F), this.searchFocused ? 0xE0242C38 : 0xB0242C38);

        String idleLabel = PhoneSettingsStore.text("Ara", "Search");
        int idleHeight = size(9.0F);
        int groupLeft = x(150 + offset) - (size(21.0F) + PhoneModernText.width(idleLabel, idleHeight)) / 2;
        // The glyph moves between its idle spot, left of the centred label group, and 17 units
        // inside the expanded left edge, in proportion to expansion.
        int iconX = Math.round((groupLeft + size(5.0F)) * (1.0F - expansion) + x(designLeft + 17) * expansion);
        drawSearchGlyph(graphics, iconX, y(237), 0xE6FFFFFF);
        // The idle label fades out over the first third of the expansion and is invisible from
        // expansion 1/3 on.
        float idleOpacity = Math.max(0.0F, 1.0F - expansion * 3.0F);
        if (idleOpacity > 0.0F) {
            PhoneModernText.drawColoredNoShadow(graphics, idleLabel, groupLeft + size(21.0F),
                    y(SEARCH_CENTER_Y) - idleHeight / 2, idleHeight,
                    (Math.round(242.0F * idleOpacity) << 24) | 0xFFFFFF);
        }

        // The query text fades in from expansion 0.25 to 1. For example, expansion 0.625 gives
        // opacity 0.5; below 0.25 the method returns before setting a clip.
        float textOpacity = Math.max(0.0F, (expansion - 0.25F) / 0.75F);
        if (textOpacity <= 0.0F) return;
        // The clip keeps long queries from running under the glyph and the right edge. It is
        // disabled at the end of the method.
        graphics.m_280588_(left + size(28.0F), top + size(3.0F), right - size(8.0F), bottom - size(3.0F));
        int textLeft = x(designLeft + 35);
        int textRight = x(designRight - 39);
        String label = this.searchText.isEmpty() ? PhoneSettingsStore.text("Uygulama ara", "Search apps") : this.searchText.toString();
        // The text height is fitted to the width left between the glyph and the clear button, with
        // a minimum of 1 so a very narrow bar does not divide by zero.
        int textHeight = PhoneModernText.fittedHeight(label, size(10.0F), Math.max(1, textRight - textLeft));
        int textY = y(SEARCH_CENTER_Y) - textHeight / 2;
        PhoneModernText.drawColoredNoShadow(graphics, label, textLeft, textY, textHeight,
                (Math.round((this.searchText.isEmpty() ? 166 : 255) * textOpacity) << 24) | 0xFFFFFF);

        if (!this.searchText.isEmpty()) {
            // The clear button sits 18 units inside the right edge; its X is two crossed diagonal
            // strokes, each 4 units long.
            int clearX = designRight - 18;
            fillCircle(graphics, x(clearX), y(SEARCH_CENTER_Y), size(7.0F), 0x33FFFFFF);
            drawSearchLine(graphics, clearX - 2, SEARCH_CENTER_Y - 2, clearX + 2, SEARCH_CENTER_Y + 2,
                    0xE6FFFFFF, Math.max(1, size(0.5F)));
            drawSearchLine(graphics, clearX + 2, SEARCH_CENTER_Y - 2, clearX - 2, SEARCH_CENTER_Y + 2,
                    0xE6FFFFFF, Math.max(1, size(0.5F)));
        }
        // The caret shows only when the bar is nearly fully open. It sits just past the measured
        // text and is held at textRight so it stays inside the clip.
        if (this.searchFocused && expansion > 0.85F && isCaretVisible()) {
            int caretX = this.searchText.isEmpty()
                    ? textLeft
                    : Math.min(textRight, textLeft + PhoneModernText.width(this.searchText.toString(), textHeight) + size(2.0F));
            graphics.m_280509_(caretX, y(232), caretX + Math.max(1, size(1.0F)), y(246), 0xFF8ABEFF);
        }
        graphics.m_280618_();
    }

    private void drawSearchGlyph(GuiGraphics graphics, int centerX, int centerY, int color) {
        int radius = size(4.0F);
        // The ring is 24 one-unit dots spaced around radius size(4). The handle is a diagonal run
        // of dots starting size(3) down and right of the centre.
        for (int i = 0; i < 24; i++) {
            double angle = Math.PI * 2.0 * i / 24.0;
            int px = centerX + (int)Math.round(Math.cos(angle) * radius);
            int py = centerY + (int)Math.round(Math.sin(angle) * radius);
            graphics.m_280509_(px, py, px + Math.max(1, size(1.0F)), py + Math.max(1, size(1.0F)), color);
        }
        for (int step = 0; step <= size(4.0F); step++) {
            int px = centerX + size(3.0F) + step;
            int py = centerY + size(3.0F) + step;
            graphics.m_280509_(px, py, px + Math.max(1, size(1.0F)), py + Math.max(1, size(1.0F)), color);
        }
    }

    private void drawSearchLine(GuiGraphics graphics, int fromX, int fromY, int toX, int toY, int color, int thickness) {
        // Stepping twice per unit of the longer axis makes neighbouring dots overlap. For a 4-unit
        // diagonal that is 8 steps and 9 dots; equal end points give one dot.
        int steps = Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY)) * 2;
        for (int i = 0; i <= steps; i++) {
            double progress = steps == 0 ? 0.0 : (double)i / steps;
            int px = (int)Math.round(fromX + (toX - fromX) * progress);
            int py = (int)Math.round(fromY + (toY - fromY) * progress);
            fillCircle(graphics, x(px), y(py), thickness, color);
        }
    }

    private void drawAppPageIndicator(GuiGraphics graphics, int mouseX, int mouseY) {
        boolean searching = !this.searchText.isEmpty();
        // While searching, the dots count result pages instead of home pages. One page or fewer
        // shows no indicator.
        int count = searching ? searchResultPages().size() : pageCount();
        if (count <= 1) return;
        int shownPage = searching ? Math.min(count - 1, searchPage)
                : Math.min(count - 1, pageTransitioning ? pageTo : appPage);
        int centerY = 485;
        // The dots are 14 units apart and centred on 150. With three pages the centres are 136,
        // 150 and 164, and the backing is max(40, 60) = 60 wide.
        int firstCenter = 150 - ((count - 1) * 14) / 2;
        int backgroundWidth = Math.max(40, count * 14 + 18);
        drawRoundedRect(graphics, x(150 - backgroundWidth / 2), y(477), x(150 + backgroundWidth / 2), y(491), size(7.0F), 0x300B111B);
        for (int i = 0; i < count; i++) {
            int centerX = firstCenter + i * 14;
            boolean hover = inside(mouseX, mouseY, centerX - 7, centerY - 7, centerX + 7, centerY + 7);
            int radius = i == shownPage ? size(4.0F) : size(3.0F);
            int color = i == shownPage ? 0xFFF3F6FB : hover ? 0xA6C2D1E0 : 0x6B94A6B8;
            fillCircle(graphics, x(centerX), y(centerY), radius, color);
        }
    }

    private void drawAppsForPage(GuiGraphics graphics, int page, int offset, int mouseX, int mouseY) {
        List<PhoneApp> apps;
        int[] xs;
        int[] ys;
        // Search results always use the six first-page slots and are drawn only on page 0. The
        // indicator and clicks page through them with searchPage.
        if (!searchText.isEmpty()) {
            if (page != 0) return;
            apps = visibleApps();
            xs = PAGE_ONE_X;
            ys = PAGE_ONE_Y;
        } else {
            apps = appsForPage(page);
            xs = page == 0 ? PAGE_ONE_X : GRID_X;
            ys = page == 0 ? PAGE_ONE_Y : GRID_Y;
        }
        // Without a query, every slot of the grid is visited and slots past the end of a short
        // last page, or holding null, are left empty. With a query, only the matches are visited.
        int slotCount = searchText.isEmpty() ? xs.length : Math.min(apps.size(), xs.length);
        for (int i = 0; i < slotCount; i++) {
            PhoneApp app = i < apps.size() ? apps.get(i) : null;
            int centerX = xs[i] + offset;
            int centerY = ys[i];
            if (app != null) {
                drawApp(graphics, app, centerX, centerY, mouseX, mouseY, true, false);
            }
        }
    }

    private void drawAllApps(GuiGraphics graphics, int offset, int mouseX, int mouseY) {
        List<PhoneApp> apps = PhoneAppLayoutStore.visibleHomeApps();
        // Apps beyond the 20 all-apps positions are neither drawn nor clickable.
        int max = Math.min(apps.size(), ALL_APPS_X.length);
        for (int i = 0; i < max; i++) {
            drawApp(graphics, apps.get(i), ALL_APPS_X[i] + offset, ALL_APPS_Y[i], mouseX, mouseY, true, false, true);
        }
    }

    private void drawDock(GuiGraphics graphics, int mouseX, int mouseY) {
        drawRoundedRect(graphics, x(40.0F), y(491.0F), x(260.0F), y(568.0F), size(22.0F), 0x4E1E2A41);
        drawRoundedRect(graphics, x(41.0F), y(492.0F), x(259.0F), y(567.0F), size(21.0F), 0x19FFFFFF);
        List<PhoneApp> dock = PhoneAppLayoutStore.dockApps();
        int max = Math.min(dock.size(), DOCK_X.length);
        for (int i = 0; i < max; i++) {
            PhoneApp app = dock.get(i);
            drawApp(graphics, app, DOCK_X[i], DOCK_Y, mouseX, mouseY, false, true);
        }
    }

    private void drawApp(GuiGraphics graphics, PhoneApp app, int centerX, int centerY, int mouseX, int mouseY, boolean label, boolean dock) {
        drawApp(graphics, app, centerX, centerY, mouseX, mouseY, label, dock, false);
    }

    private void drawApp(GuiGraphics graphics, PhoneApp app, int centerX, int centerY, int mouseX, int mouseY, boolean label, boolean dock, boolean compact) {
        int hoverRadius = compact ? 24 : 29;
        // The hover box extends below the icon to cover the label when one is drawn: 36 units
        // below the centre for full-size apps and 33 for compact ones.
        boolean hover = inside(mouseX, mouseY, centerX - hoverRadius, centerY - hoverRadius, centerX + hoverRadius, centerY + (label ? (compact ? 33 : 36) : hoverRadius));
        int iconDesignSize = compact ? 38 : dock ? 52 : 50;
        int iconSize = size(iconDesignSize);
        // Apps that MPhoneAppIconRenderer handles are drawn by it. All others take a cell from the
        // atlas, using the hover atlas when the pointer is over them.
        if (MPhoneAppIconRenderer.handles(app)) {
            MPhoneAppIconRenderer.draw(graphics, app, x(centerX) - iconSize / 2, y(centerY) - iconSize / 2, iconSize, hover);
        } else {
            // For example, iconIndex 6 reads the cell at 192 across and 96 down, which is column 2
            // of row 1.
            int sourceX = (app.iconIndex() % 4) * ICON_CELL;
            int sourceY = (app.iconIndex() / 4) * ICON_CELL;
            ResourceLocation texture = hover ? ICONS_HOVER : ICONS;
            graphics.m_280411_(texture, x(centerX) - iconSize / 2, y(centerY) - iconSize / 2, iconSize, iconSize, sourceX, sourceY, ICON_CELL, ICON_CELL, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
        }
        // The marketplace icon shows a red badge with the unread count, capped at the text 9+
        // above nine. A count of zero shows no badge.
        if (app == PhoneApp.MARKETPLACE) {
            int unread = MarketplaceClient.unread();
            if (unread > 0) {
                int offset = compact ? 15 : 20;
                fillCircle(graphics, x(centerX + offset), y(centerY - offset), size(compact ? 7.0F : 9.0F), 0xFFFF3B5C);
                PhoneModernText.drawCenteredColored(graphics, unread > 9 ? "9+" : Integer.toString(unread),
                        x(centerX + offset), y(centerY - offset - (compact ? 4 : 5)), size(compact ? 5.0F : 6.0F), 0xFFFFFFFF);
            }
        }
        if (app == PhoneApp.BROWSER) {
            // The browser badge adds two unread sources together before applying the same
            // nine-plus cap.
            int unreadTinder = PhoneSocialClientData.unreadNotificationCount("TINDER", PhoneClientData.selfUuid())
                    + PhoneClientData.totalUnreadTinderCount();
            if (unreadTinder > 0) {
                int badgeOffset = compact ? 15 : 20;
                fillCircle(graphics, x(centerX + badgeOffset), y(centerY - badgeOffset),
                        size(compact ? 7.0F : 9.0F), 0xFFFF3B5C);
                PhoneModernText.drawCenteredColored(graphics, unreadTinder > 9 ? "9+" : Integer.toString(unreadTinder),
                        x(centerX + badgeOffset), y(centerY - badgeOffset - (compact ? 4 : 5)),
                        size(compact ? 5.0F : 6.0F), 0xFFFFFFFF);
            }
        }
        if (label) {
            // BLOCKGRAM shows a fixed label instead of its displayName, and search matches the
            // same label in searchResultPages.
            String labelText = app == PhoneApp.BLOCKGRAM ? "Lumi" : app.displayName();
            int labelX = x(centerX);
            int labelY = y(centerY + (compact ? 27 : 35));
            int labelSize = size(compact ? 6.0F : 7.0F);
            PhoneModernText.drawCenteredColoredFitted(graphics, labelText, labelX, labelY, labelSize, size(compact ? 68.0F : 82.0F), 0xFFF8FAFD);
        }
    }

    private List<List<PhoneApp>> appPages() {
        // Padding to 15 slots, six for page one and nine for the first grid, means there are
        // always at least two pages, even with very few apps.
        List<PhoneApp> slots = new java.util.ArrayList<>(PhoneAppLayoutStore.homeSlots());
        while (slots.size() < 6 + 9) slots.add(null);

        List<List<PhoneApp>> pages = new java.util.ArrayList<>();
        // Page one takes slots 0 to 5, then each grid page takes up to nine. For example, 20 slots
        // give pages of 6, 9 and 5 entries.
        pages.add(new java.util.ArrayList<>(slots.subList(0, Math.min(PAGE_ONE_X.length, slots.size()))));
        for (int index = PAGE_ONE_X.length; index < slots.size(); ) {
            int end = Math.min(slots.size(), index + GRID_X.length);
            pages.add(new java.util.ArrayList<>(slots.subList(index, end)));
            index = end;
        }
        if (pages.size() == 1) pages.add(new java.util.ArrayList<>());
        return pages;
    }

    private int pageCount() {
        if (allAppsLayout()) return 1;
        return appPages().size();
    }

    private boolean allAppsLayout() {
        return PhoneSettingsStore.homeLayoutMode() == PhoneSettingsStore.HomeLayoutMode.ALL_APPS;
    }

    private List<PhoneApp> appsForPage(int page) {
        List<List<PhoneApp>> pages = appPages();
        // Out-of-range page numbers are clamped to the first or last page instead of throwing.
        int safe = Math.max(0, Math.min(pages.size() - 1, page));
        return pages.get(safe);
    }

    private List<PhoneApp> searchApps() {
        // Search covers the visible home apps followed by the dock apps, in that order.
        List<PhoneApp> result = new java.util.ArrayList<>(PhoneAppLayoutStore.visibleHomeApps());
        result.addAll(PhoneAppLayoutStore.dockApps());
        return result;
    }

    private List<PhoneApp> visibleApps() {
        if (this.searchText.isEmpty()) return appsForPage(this.appPage);
        List<List<PhoneApp>> pages = searchResultPages();
        // This also writes the clamped index back, so a shrinking result set cannot leave
        // searchPage past the last page.
        this.searchPage = Math.max(0, Math.min(this.searchPage, pages.size() - 1));
        return pages.get(this.searchPage);
    }

    private List<List<PhoneApp>> searchResultPages() {
        // Matching is a case-insensitive substring test on the trimmed query, so a query of only
        // spaces matches every app.
        String query = this.searchText.toString().trim().toLowerCase(java.util.Locale.ROOT);
        List<PhoneApp> result = new java.util.ArrayList<>();
        for (PhoneApp app : searchApps()) {
            String name = (app == PhoneApp.BLOCKGRAM ? "Lumi" : app.displayName()).toLowerCase(java.util.Locale.ROOT);
            if (name.contains(query)) result.add(app);
        }
        return paginateSearchResults(result);
    }

    private static List<List<PhoneApp>> paginateSearchResults(List<PhoneApp> matches) {
        List<List<PhoneApp>> pages = new java.util.ArrayList<>();
        // Matches are cut into pages of six, matching the first-page slots. For example, 13
        // matches give pages of 6, 6 and 1.
        for (int start = 0; start < matches.size(); start += PAGE_ONE_X.length) {
            pages.add(new java.util.ArrayList<>(matches.subList(start,
                    Math.min(start + PAGE_ONE_X.length, matches.size()))));
        }
        // An empty result still yields one empty page, so index 0 is always valid for the page
        // lookups.
        if (pages.isEmpty()) pages.add(List.of());
        return pages;
    }
    private void drawEditOverlayForPage(GuiGraphics graphics, int page, int offset) {
        int[] xs = page == 0 ? PAGE_ONE_X : GRID_X;
        int[] ys = page == 0 ? PAGE_ONE_Y : GRID_Y;
        // Slot numbers are absolute across pages, so a selection or picker slot on page 2 starts
        // at 6 + 9 = 15.
        int base = pageSlotBase(page);
        List<PhoneApp> pageApps = appsForPage(page);
        for (int i = 0; i < xs.length; i++) {
            int slot = base + i;
            PhoneApp app = i < pageApps.size() ? pageApps.get(i) : null;
            int centerX = xs[i] + offset;
            int centerY = ys[i];
            // Empty slots show a plus placeholder, which a left click turns into the add-app
            // picker when there are removed apps.
            if (app == null) {
                fillCircle(graphics, x(centerX), y(centerY), size(22), 0x252A3544);
                PhoneModernText.drawCenteredColored(graphics, "+", x(centerX), y(centerY - 10), size(16), 0x809DAABA);
                continue;
            }
            // The selected app gets a four-edge outline 29 units out from its centre, built from
            // four fills of at least one pixel each.
            if (slot == selectedEditSlot) {
                int left = x(centerX - 29), top = y(centerY - 29), right = x(centerX + 29), bottom = y(centerY + 29);
                int stroke = Math.max(1, size(2));
                graphics.m_280509_(left, top, right, top + stroke, 0xFF6BB5FF);
                graphics.m_280509_(left, bottom - stroke, right, bottom, 0xFF6BB5FF);
                graphics.m_280509_(left, top, left + stroke, bottom, 0xFF6BB5FF);
                graphics.m_280509_(right - stroke, top, right, bottom, 0xFF6BB5FF);
            }
            // The remove badge sits 21 units up and right of the icon centre; removeBadgeAt tests
            // the same point with a 12-unit margin.
            fillCircle(graphics, x(centerX + 21), y(centerY - 21), size(9), 0xFFF04452);
            PhoneModernText.drawCenteredColored(graphics, "−", x(centerX + 21), y(centerY - 28), size(11), 0xFFFFFFFF);
        }
    }

    private void drawEditChrome(GuiGraphics graphics) {
        drawRoundedRect(graphics, x(16.0F), y(43.0F), x(284.0F), y(88.0F), size(15.0F), 0xF019222E);
        drawRoundedRect(graphics, x(23.0F), y(51.0F), x(82.0F), y(80.0F), size(10.0F), 0xFF323D4B);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Sıfırla", "Reset"), x(52.0F), y(59.0F), size(7.0F), 0xFFE7EDF4);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Ana Ekranı Düzenle", "Edit Home Screen"), x(150.0F), y(58.0F), size(8.0F), 0xFFFFFFFF);
        drawRoundedRect(graphics, x(224.0F), y(51.0F), x(277.0F), y(80.0F), size(10.0F), 0xFF2D78C7);
        PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Bitti", "Done"), x(250.0F), y(59.0F), size(7.0F), 0xFFFFFFFF);
    }

    private void drawAddAppPicker(GuiGraphics graphics, int mouseX, int mouseY) {
        List<PhoneApp> removed = PhoneAppLayoutStore.removedHomeApps();
        // A dark layer over the whole content and dock area puts the picker above everything else;
        // handleEditClick closes it on any click outside the panel.
        graphics.m_280509_(x(8.0F), y(40.0F), x(292.0F), y(568.0F), 0xB8000000);
        drawRoundedRect(graphics, x(24.0F), y(104.0F), x(276.0F), y(472.0F), size(18.0F), 0xFF111923);
        drawRoundedRect(graphics, x(25.0F), y(105.0F), x(275.0F), y(471.0F), size(17.0F), 0xFF182330);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Uygulama Ekle", "Add App"), x(39.0F), y(119.0F), size(10.0F), 0xFFFFFFFF);
        PhoneModernText.drawColored(graphics, PhoneSettingsStore.text("Silinen uygulamalardan birini seç", "Choose one of the removed apps"), x(39.0F), y(139.0F), size(6.0F), 0xFF93A4B8);
        drawRoundedRect(graphics, x(239.0F), y(116.0F), x(263.0F), y(140.0F), size(8.0F), 0xFF303C49);
        PhoneModernText.drawCenteredColored(graphics, "×", x(251.0F), y(118.0F), size(10.0F), 0xFFFFFFFF);
        if (removed.isEmpty()) {
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Silinmiş uygulama yok", "No removed apps"), x(150.0F), y(286.0F), size(8.0F), 0xFFB8C4D2);
            return;
        }
        // Removed apps are listed in two columns of 108-wide rows, 32 apart, for at most 18
        // entries. For example, entry 5 sits in column 1, row 2, with its top-left at 153, 226.
        int max = Math.min(18, removed.size());
        for (int i = 0; i < max; i++) {
            PhoneApp app = removed.get(i);
            int col = i % 2;
            int row = i / 2;
            int left = 35 + col * 118;
            int top = 162 + row * 32;
            int right = left + 108;
            int bottom = top + 26;
            boolean hover = inside(mouseX, mouseY, left, top, right, bottom);
            drawRoundedRect(graphics, x(left), y(top), x(right), y(bottom), size(8.0F), hover ? 0xFF2B72B9 : 0xFF222E3B);
            fillCircle(graphics, x(left + 13), y(top + 13), size(6.0F), app.launchColor());
            String name = app == PhoneApp.BLOCKGRAM ? "Lumi" : app.displayName();
            // Names longer than 15 characters are cut to 14 plus an ellipsis.
            if (name.length() > 15) name = name.substring(0, 14) + "…";
            PhoneModernText.drawColored(graphics, name, x(left + 25), y(top + 7), size(6.0F), 0xFFF0F5FA);
        }
    }

    /**
     * This must use the same grid arithmetic as drawAddAppPicker, so that the row clicked is the
     * row drawn.
     */
    private int addPickerIndexAt(double mouseX, double mouseY) {
        List<PhoneApp> removed = PhoneAppLayoutStore.removedHomeApps();
        int max = Math.min(18, removed.size());
        for (int i = 0; i < max; i++) {
            int col = i % 2;
            int row = i / 2;
            int left = 35 + col * 118;
            int top = 162 + row * 32;
            if (inside(mouseX, mouseY, left, top, left + 108, top + 26)) return i;
        }
        return -1;
    }

    private int pageSlotBase(int page) {
        // For example, page 0 starts at slot 0, page 1 at 6 and page 2 at 15.
        return page <= 0 ? 0 : PAGE_ONE_X.length + (page - 1) * GRID_X.length;
    }

    private int homeSlotAt(double mouseX, double mouseY) {
        // Slot hits are disabled while pages are moving, while searching and in the all-apps
        // layout, because then the drawn grid does not match appPage at offset zero.
        if (allAppsLayout() || pageTransitioning || pageDragTracking || pageSnapBack || !searchText.isEmpty()) return -1;
        int[] xs = appPage == 0 ? PAGE_ONE_X : GRID_X;
        int[] ys = appPage == 0 ? PAGE_ONE_Y : GRID_Y;
        int base = pageSlotBase(appPage);
        for (int i = 0; i < xs.length; i++) {
            // The hit box is 31 units around the centre and reaches 39 below it to include the
            // label.
            if (inside(mouseX, mouseY, xs[i] - 31, ys[i] - 31, xs[i] + 31, ys[i] + 39)) return base + i;
        }
        return -1;
    }

    private int removeBadgeAt(double mouseX, double mouseY) {
        if (!editMode || allAppsLayout()) return -1;
        int[] xs = appPage == 0 ? PAGE_ONE_X : GRID_X;
        int[] ys = appPage == 0 ? PAGE_ONE_Y : GRID_Y;
        int base = pageSlotBase(appPage);
        for (int i = 0; i < xs.length; i++) {
            int slot = base + i;
            // Empty slots draw no badge, so they are skipped here; their clicks fall through to
            // the slot handling.
            if (PhoneAppLayoutStore.homeAppAt(slot) == null) continue;
            int cx = xs[i] + 21, cy = ys[i] - 21;
            if (inside(mouseX, mouseY, cx - 12, cy - 12, cx + 12, cy + 12)) return slot;
        }
        return -1;
    }

    /**
     * Entering edit mode clears the search and any drag, snap or launch in progress, so the edit
     * overlay is drawn on a page at rest.
     */
    private void enterEditMode(int selectedSlot) {
        editMode = true;
        selectedEditSlot = selectedSlot;
        addPickerSlot = -1;
        searchFocused = false;
        searchText.setLength(0);
        searchPage = 0;
        launchingApp = null;
        pageDragTracking = false;
        pageSnapBack = false;
    }

    private void leaveEditMode() {
        editMode = false;
        selectedEditSlot = -1;
        addPickerSlot = -1;
    }

    private boolean handleEditClick(double mouseX, double mouseY) {
        if (!editMode) return false;
        // While the picker is open, it takes every click. The close button or a click outside the
        // panel dismisses it, and a row click adds that app to the slot.
        if (addPickerSlot >= 0) {
            if (inside(mouseX, mouseY, 239.0F, 116.0F, 263.0F, 140.0F) || !inside(mouseX, mouseY, 24.0F, 104.0F, 276.0F, 472.0F)) {
                addPickerSlot = -1;
                return true;
            }
            int pickerIndex = addPickerIndexAt(mouseX, mouseY);
            if (pickerIndex >= 0) {
                List<PhoneApp> removed = PhoneAppLayoutStore.removedHomeApps();
                if (pickerIndex < removed.size()) PhoneAppLayoutStore.addHomeAppAt(addPickerSlot, removed.get(pickerIndex));
                addPickerSlot = -1;
                selectedEditSlot = -1;
            }
            return true;
        }
        // Reset restores the default layout and returns to the first page, because the old page
        // index may no longer exist.
        if (inside(mouseX, mouseY, 23.0F, 51.0F, 82.0F, 80.0F)) {
            PhoneAppLayoutStore.resetHomeLayout();
            appPage = 0;
            rememberedPage = 0;
            selectedEditSlot = -1;
            addPickerSlot = -1;
            return true;
        }
        if (inside(mouseX, mouseY, 224.0F, 51.0F, 277.0F, 80.0F)) {
            leaveEditMode();
            return true;
        }
        // Page dots are also hit-tested in edit mode, with a wider box of ±10 than the ±7 used
        // outside edit mode. startPageTransition switches instantly here because editMode is set.
        int count = pageCount();
        int firstCenter = 150 - ((count - 1) * 14) / 2;
        for (int i = 0; i < count; i++) {
            int centerX = firstCenter + i * 14;
            if (inside(mouseX, mouseY, centerX - 10, 476.0F, centerX + 10, 492.0F)) {
                startPageTransition(i);
                selectedEditSlot = -1;
                addPickerSlot = -1;
                return true;
            }
        }
        // Remove badges are tested before slots because each badge lies inside its slot's hit box;
        // reversing the order would make badges select instead of remove.
        int removeSlot = removeBadgeAt(mouseX, mouseY);
        if (removeSlot >= 0) {
            PhoneAppLayoutStore.removeHomeAppAt(removeSlot);
            if (selectedEditSlot == removeSlot) selectedEditSlot = -1;
            return true;
        }
        int slot = homeSlotAt(mouseX, mouseY);
        if (slot >= 0) {
            PhoneApp app = PhoneAppLayoutStore.homeAppAt(slot);
            // The first tap on an app selects it, a tap on an empty slot opens the picker, tapping
            // the selection again deselects it, and tapping another slot moves the selected app
            // there.
            if (selectedEditSlot < 0) {
                if (app != null) selectedEditSlot = slot;
                else if (!PhoneAppLayoutStore.removedHomeApps().isEmpty()) addPickerSlot = slot;
            } else if (selectedEditSlot == slot) selectedEditSlot = -1;
            else {
                PhoneAppLayoutStore.moveHomeApp(selectedEditSlot, slot);
                selectedEditSlot = -1;
            }
        }
        // In edit mode every left click is consumed, even when it hits nothing.
        return true;
    }

    private void startPageTransition(int targetPage) {
        // Requests for invalid pages, the current page or a page while another transition runs are
        // ignored.
        if (targetPage < 0 || targetPage >= pageCount() || targetPage == appPage || pageTransitioning) return;
        // In edit mode, or with animations off, the page changes at once and no transition state
        // is set.
        if (editMode || !PhoneSettingsStore.animationsEnabled()) {
            appPage = targetPage;
            rememberedPage = appPage;
            return;
        }
        // The search is cleared because search results and a page slide cannot be drawn together.
        this.searchFocused = false;
        this.searchText.setLength(0);
        this.searchPage = 0;
        pageFrom = appPage;
        pageTo = targetPage;
        pageTransitionStartOffset = 0.0F;
        pageTransitionStartedAt = System.currentTimeMillis();
        pageTransitioning = true;
    }

    private float pageTransitionProgress() {
        float raw = clamp((System.currentTimeMillis() - pageTransitionStartedAt) / (float) PAGE_TRANSITION_DURATION_MS, 0.0F, 1.0F);
        // This is a cubic ease in and out: raw 0.25 gives 0.0625, raw 0.5 gives 0.5 and raw 0.75
        // gives 0.9375.
        return raw < 0.5F ? 4.0F * raw * raw * raw : 1.0F - (float) Math.pow(-2.0F * raw + 2.0F, 3) / 2.0F;
    }

    private int pageDragTarget() {
        // A negative offset means the finger moved left, toward the next page. There is no target
        // beyond either end, or at offset zero.
        if (pageDragOffset < 0.0F && appPage < pageCount() - 1) return appPage + 1;
        if (pageDragOffset > 0.0F && appPage > 0) return appPage - 1;
        return -1;
    }

    private float pageSnapProgress() {
        float raw = clamp((System.currentTimeMillis() - pageSnapStartedAt) / (float) PAGE_SNAP_DURATION_MS, 0.0F, 1.0F);
        // This is a cubic ease out; for example, raw 0.5 gives 0.875, so most of the snap happens
        // early.
        return 1.0F - (1.0F - raw) * (1.0F - raw) * (1.0F - raw);
    }

    private void finishPageDrag() {
        int target = pageDragTarget();
        // A release at least 62 units past rest with a neighbour starts a transition from the
        // released offset, so -70 goes to the next page. A smaller release of more than 1 unit,
        // such as -40, snaps back; 1 unit or less just stops.
        float threshold = 62.0F;
        float releasedOffset = pageDragOffset;
        pageDragTracking = false;
        pageDragOffset = 0.0F;
        if (target >= 0 && Math.abs(releasedOffset) >= threshold) {
            pageFrom = appPage;
            pageTo = target;
            pageTransitionStartOffset = releasedOffset;
            pageTransitionStartedAt = System.currentTimeMillis();
            pageTransitioning = true;
            pageSnapBack = false;
        } else if (Math.abs(releasedOffset) > 1.0F) {
            pageSnapStartOffset = releasedOffset;
            pageSnapStartedAt = System.currentTimeMillis();
            pageSnapBack = true;
        }
    }

    private void startAppLaunch(PhoneApp app, int originX, int originY) {
        // The page is recorded before launching so the home screen can reopen on it.
        rememberedPage = appPage;
        // With animations off, the app opens at once without the overlay.
        if (!PhoneSettingsStore.animationsEnabled()) {
            ZPhoneClient.openSharedApp(app);
            return;
        }
        // A second tap while a launch is running is ignored, so the first app still opens.
        if (launchingApp != null) return;
        launchingApp = app;
        launchOriginX = originX;
        launchOriginY = originY;
        launchStartedAt = System.currentTimeMillis();
        searchFocused = false;
    }

    private void drawAppLaunchTransition(GuiGraphics graphics) {
        if (launchingApp == null) {
            return;
        }

        // Progress runs from 0 to 1 over APP_LAUNCH_DURATION_MS and is then eased.
        float raw = (System.currentTimeMillis() - launchStartedAt) / (float)APP_LAUNCH_DURATION_MS;
        float progress = clamp(raw, 0.0F, 1.0F);
        float eased = easeOutCubic(progress);
        int originX = x(launchOriginX);
        int originY = y(launchOriginY);
        int half = size(23.0F);
        // The coloured rectangle grows from a size(23) half-width square around the tapped icon to
        // the full 300-by-610 area, over a background of the same colour darkened to 34%.
        int left = lerp(originX - half, x(0.0F), eased);
        int top = lerp(originY - half, y(0.0F), eased);
        int right = lerp(originX + half, x(300.0F), eased);
        int bottom = lerp(originY + half, y(610.0F), eased);

        graphics.m_280588_(x(0.0F), y(0.0F), x(300.0F), y(610.0F));
        graphics.m_280509_(x(0.0F), y(0.0F), x(300.0F), y(610.0F), darken(launchingApp.launchColor(), 0.34F));
        graphics.m_280509_(left, top, right, bottom, launchingApp.launchColor());

        // The logo reaches the centre at 72% of the launch. For example, at half the launch it is
        // already about 97% of the way there.
        float logoMove = easeOutCubic(clamp(progress / 0.72F, 0.0F, 1.0F));
        int logoX = lerp(originX, x(150.0F), logoMove);
        int logoY = lerp(originY, y(305.0F), logoMove);

        // The logo grows from 28 to 62 units between 8% and 78% of the launch, so it starts
        // growing slightly after it starts moving.
        int logoSize = size(lerp(28, 62, easeOutCubic(clamp((progress - 0.08F) / 0.7F, 0.0F, 1.0F))));
        drawTransitionLogo(graphics, launchingApp, logoX, logoY, logoSize);
        graphics.m_280618_();
    }

    private void drawTransitionLogo(GuiGraphics graphics, PhoneApp app, int centerX, int centerY, int iconSize) {
        // This matches drawApp's icon choice but never uses the hover atlas, and it takes screen
        // coordinates directly.
        if (MPhoneAppIconRenderer.handles(app)) {
            MPhoneAppIconRenderer.draw(graphics, app, centerX - iconSize / 2, centerY - iconSize / 2, iconSize, false);
            return;
        }
        int sourceX = (app.iconIndex() % 4) * ICON_CELL;
        int sourceY = (app.iconIndex() / 4) * ICON_CELL;
        graphics.m_280411_(
                ICONS,
                centerX - iconSize / 2,
                centerY - iconSize / 2,
                iconSize,
                iconSize,
                sourceX,
                sourceY,
                ICON_CELL,
                ICON_CELL,
                ICON_TEXTURE_SIZE,
                ICON_TEXTURE_SIZE
        );
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * For example, 0.5 maps to 0.875, since 1 - 0.5³ = 0.875.
     */
    private static float easeOutCubic(float value) {
        float inverse = 1.0F - value;
        return 1.0F - inverse * inverse * inverse;
    }

    private static int lerp(int start, int end, float progress) {
        // The result is rounded, so both ends are exact whole numbers at progress 0 and 1.
        return Math.round(start + (end - start) * progress);
    }

    /**
     * Each channel is scaled and the alpha is forced opaque. For example, a 255 channel at 0.34
     * becomes 87.
     */
    private static int darken(int color, float brightness) {
        int red = Math.round(((color >> 16) & 0xFF) * brightness);
        int green = Math.round(((color >> 8) & 0xFF) * brightness);
        int blue = Math.round((color & 0xFF) * brightness);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Each state carries a fixed temperature text, a range text, an icon cell and day gradient
     * colours. Night swaps in one shared gradient.
     */
    private enum WeatherVisual {
        CLEAR(0, "18°", "↑ 22°   ↓ 12°", 0xFF245D8A, 0xFF5795BB),
        RAIN(2, "14°", "↑ 16°   ↓ 9°", 0xFF354D63, 0xFF627F93),
        THUNDER(3, "12°", "↑ 14°   ↓ 8°", 0xFF343C54, 0xFF60667F);

        private final int iconIndex;
        private final String temperature;
        private final String range;
        private final int dayTopColor;
        private final int dayBottomColor;

        WeatherVisual(int iconIndex, String temperature, String range, int dayTopColor, int dayBottomColor) {
            this.iconIndex = iconIndex;
            this.temperature = temperature;
            this.range = range;
            this.dayTopColor = dayTopColor;
            this.dayBottomColor = dayBottomColor;
        }

        /**
         * At night every state uses the same dark blue gradient in place of its day colours.
         */
        private int topColor(boolean night) {
            return night ? 0xFF182A48 : dayTopColor;
        }

        private int bottomColor(boolean night) {
            return night ? 0xFF334767 : dayBottomColor;
        }

        private String localizedDescription(boolean night) {
            return switch (this) {
                case CLEAR -> night ? PhoneSettingsStore.text("Açık Gece", "Clear Night") : PhoneSettingsStore.text("Açık", "Clear");
                case RAIN -> PhoneSettingsStore.text("Yağmurlu", "Rain");
                case THUNDER -> PhoneSettingsStore.text("Fırtınalı", "Storm");
            };
        }
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Typing reaches the search only on a resting first page, with focus, when the character
        // passes SharedConstants.m_136188_ and when fewer than 26 characters are present;
        // otherwise the superclass handles it.
        if (allAppsLayout() || pageTransitioning || appPage != 0 || !searchFocused || !SharedConstants.m_136188_(codePoint) || searchText.length() >= 26) {
            return super.m_5534_(codePoint, modifiers);
        }
        searchText.append(codePoint);
        // A new query starts its results from the first result page.
        searchPage = 0;
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 256 is checked for edit mode first, so it leaves edit mode before it would
        // clear a search.
        if (keyCode == 256 && editMode) {
            leaveEditMode();
            return true;
        }
        // Key code 256 then clears and unfocuses an active or non-empty search, and is consumed.
        if (keyCode == 256 && (searchFocused || !searchText.isEmpty())) {
            searchFocused = false;
            searchText.setLength(0);
            searchPage = 0;
            return true;
        }
        // Key code 259 removes the last character while focused, and is consumed even on empty
        // text so the superclass does not see it.
        if (searchFocused && keyCode == 259) {
            if (!searchText.isEmpty()) {
                searchText.deleteCharAt(searchText.length() - 1);
                searchPage = 0;
            }
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // The order matters: shared handling comes first, then every click is swallowed during a
        // home return, a launch, a drag or a snap-back, so nothing is hit while the content is
        // moving.
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (ZPhoneTransitionState.kind() == ZPhoneTransitionState.Kind.HOME_RETURN) return true;
        if (launchingApp != null || pageDragTracking || pageSnapBack) return true;
        if (handleDynamicIslandClick(mouseX, mouseY)) return true;
        // Button 1 toggles edit mode. It leaves edit mode if active, or enters it with the app
        // under the pointer selected; it does nothing in the all-apps layout.
        if (button == 1 && !allAppsLayout()) {
            if (editMode) {
                leaveEditMode();
                return true;
            }
            int slot = homeSlotAt(mouseX, mouseY);
            if (slot >= 0 && PhoneAppLayoutStore.homeAppAt(slot) != null) {
                enterEditMode(slot);
                return true;
            }
            return super.m_6375_(mouseX, mouseY, button);
        }
        // Only button 0 goes on to the tap handling below; other buttons report not handled.
        if (button != 0) return false;
        if (editMode) return handleEditClick(mouseX, mouseY);
        // Tapping the weather card on a resting first page records the page and opens
        // ZPhoneWeatherScreen.
        if (!allAppsLayout() && !pageTransitioning && appPage == 0 && inside(mouseX, mouseY, WEATHER_LEFT, WEATHER_TOP, WEATHER_RIGHT, WEATHER_BOTTOM)) {
            rememberedPage = appPage;
            f_96541_.m_91152_(new ZPhoneWeatherScreen());
            return true;
        }
        // The search hit box follows the current expansion through searchLeft and searchRight, so
        // it matches the animated bar.
        if (!allAppsLayout() && !pageTransitioning && appPage == 0 && inside(mouseX, mouseY, searchLeft(), SEARCH_TOP, searchRight(), SEARCH_BOTTOM)) {
            // The rightmost 34 units hold the clear button, which empties the text but keeps
            // focus.
            if (!searchText.isEmpty() && inside(mouseX, mouseY, searchRight() - 34, SEARCH_TOP, searchRight(), SEARCH_BOTTOM)) {
                searchText.setLength(0);
                searchPage = 0;
            }
            searchFocused = true;
            return true;
        }
        // Any other left click drops search focus; the text stays and the results remain shown.
        searchFocused = false;
        if (!allAppsLayout() && !pageTransitioning) {
            boolean searching = !searchText.isEmpty();
            int count = searching ? searchResultPages().size() : pageCount();
            int firstCenter = 150 - ((count - 1) * 14) / 2;
            // Dots are hit-tested only when there are two or more. While searching, they change
            // searchPage directly, without an animation.
            for (int i = 0; count > 1 && i < count; i++) {
                int centerX = firstCenter + i * 14;
                if (inside(mouseX, mouseY, centerX - 7, 476.0F, centerX + 7, 492.0F)) {
                    if (searching) searchPage = i;
                    else startPageTransition(i);
                    return true;
                }
            }
        }
        if (!pageTransitioning) {
            // Apps are hit-tested at offset zero, so this is skipped during transitions. The grid
            // chosen here mirrors drawAppsForPage: the all-apps grid, the three-by-three grid for
            // later pages without a query, and otherwise the six first-page slots.
            List<PhoneApp> apps = allAppsLayout() ? PhoneAppLayoutStore.visibleHomeApps() : visibleApps();
            int[] xs = allAppsLayout() ? ALL_APPS_X : appPage != 0 && searchText.isEmpty() ? GRID_X : PAGE_ONE_X;
            int[] ys = allAppsLayout() ? ALL_APPS_Y : appPage != 0 && searchText.isEmpty() ? GRID_Y : PAGE_ONE_Y;
            int max = Math.min(apps.size(), xs.length);
            for (int i = 0; i < max; i++) {
                PhoneApp app = apps.get(i);
                if (app == null) continue;
                int cx = xs[i], cy = ys[i];
                // All-apps icons are compact, so their tap box is smaller: 25 around the centre
                // and 34 below, instead of 30 and 38.
                int radius = allAppsLayout() ? 25 : 30;
                int bottom = allAppsLayout() ? 34 : 38;
                if (inside(mouseX, mouseY, cx - radius, cy - radius, cx + radius, cy + bottom)) {
                    startAppLaunch(app, cx, cy);
                    return true;
                }
            }
        }
        // The dock is tested last and in every layout, with a 60-unit box around each dock centre
        // between 501 and 561.
        List<PhoneApp> dock = PhoneAppLayoutStore.dockApps();
        for (int i = 0; i < Math.min(dock.size(), DOCK_X.length); i++) {
            int cx = DOCK_X[i];
            if (inside(mouseX, mouseY, cx - 30, 501, cx + 30, 561)) {
                startAppLaunch(dock.get(i), cx, DOCK_Y);
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        // Page dragging is allowed only with the left button, outside edit mode, with more than
        // one page, nothing else animating, no search, and the pointer between y(70) and y(480).
        if (!editMode && button == 0 && pageCount() > 1 && !pageTransitioning && !pageSnapBack && launchingApp == null
                && searchText.isEmpty() && !searchFocused && mouseY >= y(70.0F) && mouseY <= y(480.0F)) {
            double previousX = mouseX - dragX;
            if (!pageDragTracking) {
                // Tracking starts only when horizontal movement dominates and reaches max(2,
                // size(3)), so vertical or tiny moves are passed on.
                if (Math.abs(dragX) < Math.abs(dragY) || Math.abs(dragX) < Math.max(2.0, size(3.0F))) {
                    return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
                }
                pageDragTracking = true;
                // The start is set to the previous pointer position, so the movement that began
                // tracking already counts toward the offset.
                pageDragStartX = previousX;
            }
            double pixels = mouseX - pageDragStartX;
            // The pixel distance is divided by phone().scale(), with a floor of 0.001 on the
            // divisor, to get an offset in the same units as the page positions.
            float designOffset = (float)(pixels / Math.max(0.001F, phone().scale()));
            // Past either end the drag is damped to 22% as resistance. For example, dragging right
            // by 100 on page 0 gives 22.
            if ((appPage == 0 && designOffset > 0.0F) || (appPage == pageCount() - 1 && designOffset < 0.0F)) {
                designOffset *= 0.22F;
            }
            pageDragOffset = Math.max(-300.0F, Math.min(300.0F, designOffset));
            return true;
        }
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Releasing the button decides between page change and snap-back only if a horizontal drag
        // was being tracked.
        if (pageDragTracking) {
            finishPageDrag();
            return true;
        }
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // If the layout lost pages since the last update, the current page is pulled back to the
        // last one that exists.
        if (appPage >= pageCount()) appPage = Math.max(0, pageCount() - 1);
        // Transitions are completed here by time and not by the drawing code, so appPage changes
        // only once the full duration has passed.
        if (pageTransitioning && System.currentTimeMillis() - pageTransitionStartedAt >= PAGE_TRANSITION_DURATION_MS) {
            appPage = pageTo;
            pageTransitioning = false;
            pageTransitionStartOffset = 0.0F;
        }
        // The current page is copied to the static field on every update, so a new instance opens
        // on it.
        rememberedPage = appPage;
        if (pageSnapBack && System.currentTimeMillis() - pageSnapStartedAt >= PAGE_SNAP_DURATION_MS) {
            pageSnapBack = false;
            pageSnapStartOffset = 0.0F;
        }
        // The app opens only after the full launch duration, and launchingApp is cleared first so
        // the overlay state does not survive the switch.
        if (launchingApp != null && System.currentTimeMillis() - launchStartedAt >= APP_LAUNCH_DURATION_MS) {
            PhoneApp app = launchingApp;
            launchingApp = null;
            ZPhoneClient.openSharedApp(app);
        }
    }
}
