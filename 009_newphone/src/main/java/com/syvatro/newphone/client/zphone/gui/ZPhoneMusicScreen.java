/*
 * Draws the phone's music app and turns clicks, wheel scrolling and key presses into calls on
 * PhoneMusicPlayerState, which holds the tracks, the current index, favorites and playback
 * progress; the screen reads that state fresh on every frame and keeps none of it. The frame
 * paints a darkened copy of the current track's artwork, a header, either the player with its
 * queue or the favorites list depending on the selected tab, then the tab bar and a timed import
 * banner. Both lists scroll smoothly: input only moves a target offset, and each frame eases the
 * drawn offset toward it. The header's plus button opens ZPhoneMusicImportScreen with this screen
 * as its parent, and showImportNotice reports the import result back here.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneMusicPlayerState;
import com.syvatro.newphone.client.gui.PhoneWallpaperCatalog;
import com.syvatro.newphone.client.gui.PhoneWallpaperRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ZPhoneMusicScreen extends AbstractZPhoneScreen {
    private static final int PAGE_BG = 0xFF08090C;
    private static final int PANEL_BG = 0xE523252C;
    private static final int PANEL_HOVER = 0xF02D3038;
    private static final int ARTWORK_FRAME = 0xFF15171D;
    private static final int PRIMARY_TEXT = 0xFFF7F7FA;
    private static final int SECONDARY_TEXT = 0xFFB1B2BB;
    private static final int TERTIARY_TEXT = 0xFF777982;
    private static final int DIVIDER = 0xFF3A3C44;
    private static final int MUSIC_ACCENT = 0xFFFF4F76;
    /**
     * The queue viewport is 115 units tall, so about three 37-unit rows fit at once (3 × 37 =
     * 111); the drawing and the click handler both use these bounds, so rows line up with their
     * hit areas.
     */
    private static final int QUEUE_TOP = 414;
    private static final int QUEUE_BOTTOM = 529;
    private static final int QUEUE_ROW_HEIGHT = 37;
    /**
     * The favorites viewport is 354 units tall, which fits six 56-unit rows (336) with a partly
     * visible seventh.
     */
    private static final int FAVORITES_LIST_TOP = 171;
    private static final int FAVORITES_LIST_BOTTOM = 525;
    private static final int FAVORITE_ROW_HEIGHT = 56;
    /**
     * The tab bar band is shared by drawBottomTabs and the click handler, so both tab halves are
     * hit-tested across the full 535–590 height.
     */
    private static final int TAB_TOP = 535;
    private static final int TAB_BOTTOM = 590;

    private Tab tab = Tab.MUSIC;
    /**
     * favoriteScroll is the offset actually drawn; favoriteTargetScroll is where input wants it,
     * and updateFavoriteScroll moves one toward the other each frame. The queue pair below works
     * the same way.
     */
    private float favoriteScroll;
    private float favoriteTargetScroll;
    private float queueScroll;
    private float queueTargetScroll;
    /**
     * The banner shows only while importNotice is not blank and the current time is before
     * importNoticeUntil; nothing clears the text, it simply stops drawing once expired.
     */
    private String importNotice = "";
    private boolean importNoticeError;
    private long importNoticeUntil;

    public ZPhoneMusicScreen() {
        super(Component.m_237115_("screen.newphone.app.music"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Scroll easing runs before any drawing, so the lists and the click handler both see the
        // offset computed for this frame.
        updateFavoriteScroll();
        updateQueueScroll();
        // Calls are in painting order: later ones cover earlier ones, so the frame is drawn last
        // and the banner sits above the lists and tabs.
        m_280273_(g);
        drawArtworkBackdrop(g);
        drawStatusBar(g);
        drawHeader(g, mouseX, mouseY);
        if (tab == Tab.MUSIC) {
            drawPlayer(g, mouseX, mouseY);
        } else {
            drawFavorites(g, mouseX, mouseY);
        }
        drawBottomTabs(g, mouseX, mouseY);
        drawImportNotice(g);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    private void drawArtworkBackdrop(GuiGraphics g) {
        // The backdrop always uses the current track's artwork, stretched over the whole 300 × 610
        // area, then darkened.
        ResourceLocation artwork = artworkTexture(PhoneMusicPlayerState.currentTrackIndex());
        PhoneWallpaperRenderer.blitCover(g, artwork,
                x(0), y(0), x(300), y(610), 450, 915);
        // Three translucent black layers stack: the whole area, then everything from 350 down
        // again, then the 46-unit status strip, so the bottom and top end up darker than the
        // middle.
        g.m_280509_(x(0), y(0), x(300), y(610), 0xB5000000);
        g.m_280509_(x(0), y(350), x(300), y(610), 0x5C000000);
        g.m_280509_(x(0), y(0), x(300), y(46), 0x35000000);
    }

    private void drawHeader(GuiGraphics g, int mouseX, int mouseY) {
        // These button rectangles must match the ones tested in the click handler; changing one
        // without the other leaves a button drawn where it cannot be clicked.
        boolean backHover = inside(mouseX, mouseY, 15, 47, 43, 75);
        fillCircle(g, x(29), y(61), size(14), backHover ? 0xE0444650 : 0xB52B2D35);
        // Two short lines meeting at (29, 64) form the back chevron.
        drawDesignLine(g, 23, 58, 29, 64, PRIMARY_TEXT);
        drawDesignLine(g, 29, 64, 35, 58, PRIMARY_TEXT);

        boolean importHover = inside(mouseX, mouseY, 253, 47, 287, 75);
        fillCircle(g, x(271), y(61), size(14), importHover ? 0xFFF05A7D : 0xDD343640);
        // A horizontal and a vertical rounded bar crossing at (271, 61) form the import plus sign.
        drawRoundedRect(g, x(264), y(59), x(278), y(63), size(2), PRIMARY_TEXT);
        drawRoundedRect(g, x(269), y(54), x(273), y(68), size(2), PRIMARY_TEXT);

        String title = tab == Tab.MUSIC
                ? PhoneSettingsStore.text("Müzik", "Music")
                : PhoneSettingsStore.text("Favoriler", "Favorites");
        PhoneModernText.drawCenteredColoredFitted(g, title, x(150), y(53),
                size(13), size(180), PRIMARY_TEXT);
    }

    private void drawImportNotice(GuiGraphics g) {
        // Hidden once expired or when no message was set.
        if (importNotice.isBlank() || System.currentTimeMillis() >= importNoticeUntil) {
            return;
        }
        int color = importNoticeError ? 0xF0A62935 : 0xF02A764F;
        drawRoundedRect(g, x(29), y(82), x(271), y(108), size(9), color);
        PhoneModernText.drawCenteredColoredFitted(g, importNotice, x(150), y(90),
                size(7), size(224), PRIMARY_TEXT);
    }

    private void drawPlayer(GuiGraphics g, int mouseX, int mouseY) {
        int currentIndex = PhoneMusicPlayerState.currentTrackIndex();
        PhoneMusicPlayerState.Track current = PhoneMusicPlayerState.currentTrack();
        drawArtwork(g, currentIndex, 51, 76, 249, 274, 20);

        PhoneModernText.drawColoredFitted(g, current.title(), x(31), y(284),
                size(13), size(195), PRIMARY_TEXT);
        PhoneModernText.drawColoredFitted(g, current.artist(), x(31), y(305),
                size(7), size(195), SECONDARY_TEXT);

        boolean favorite = PhoneMusicPlayerState.isCurrentFavorite();
        boolean favoriteHover = inside(mouseX, mouseY, 239, 278, 281, 320);
        fillCircle(g, x(260), y(298), size(18),
                favoriteHover ? 0xE33A3C45 : 0xC92B2D34);
        drawHeart(g, 260, 298, 16, favorite ? MUSIC_ACCENT : 0xFFD4D5DA, favorite);

        // The bright fill ends at left + round(width × progress); for example a 238-unit bar at
        // progress 0.25 fills to about 59.5 units past the left edge. The knob is drawn at the
        // fill end even when nothing is filled, so at zero it sits on the left edge.
        int progressLeft = x(31);
        int progressRight = x(269);
        int progressY = y(328);
        int fill = progressLeft + Math.round((progressRight - progressLeft)
                * PhoneMusicPlayerState.progress());
        drawRoundedRect(g, progressLeft, progressY, progressRight, progressY + size(4), size(2), 0xFF53555E);
        if (fill > progressLeft) {
            drawRoundedRect(g, progressLeft, progressY, fill, progressY + size(4), size(2), 0xFFF2F3F6);
        }
        fillCircle(g, fill, progressY + size(2), size(4), 0xFFF7F7F9);

        PhoneModernText.drawColored(g, time(PhoneMusicPlayerState.elapsedMs()),
                x(31), y(338), size(6), SECONDARY_TEXT);
        // The remaining time is centered at 255 within 48 units, mirroring the elapsed time on the
        // left.
        PhoneModernText.drawCenteredColoredFitted(g, remainingTime(current),
                x(255), y(338), size(6), size(48), SECONDARY_TEXT);

        drawPlaybackControls(g, mouseX, mouseY);
        drawQueue(g, mouseX, mouseY);
    }

    private void drawPlaybackControls(GuiGraphics g, int mouseX, int mouseY) {
        boolean previousHover = inside(mouseX, mouseY, 65, 348, 111, 392);
        boolean playHover = inside(mouseX, mouseY, 120, 340, 180, 400);
        boolean nextHover = inside(mouseX, mouseY, 189, 348, 235, 392);
        fillCircle(g, x(88), y(370), size(20), previousHover ? 0xD63C3F48 : 0xB52A2C33);
        fillCircle(g, x(150), y(370), size(27), playHover ? 0xFF484052 : 0xFF393341);
        fillCircle(g, x(212), y(370), size(20), nextHover ? 0xD63C3F48 : 0xB52A2C33);
        drawSkipIcon(g, 88, 370, false, PRIMARY_TEXT);
        drawPlayPauseIcon(g, 150, 370, PRIMARY_TEXT);
        drawSkipIcon(g, 212, 370, true, PRIMARY_TEXT);
    }

    private void drawQueue(GuiGraphics g, int mouseX, int mouseY) {
        PhoneModernText.drawColoredFitted(g, PhoneSettingsStore.text("Şarkılar", "Songs"),
                x(24), y(399), size(8), size(180), PRIMARY_TEXT);
        // The panel background matches QUEUE_TOP and QUEUE_BOTTOM.
        drawRoundedRect(g, x(22), y(414), x(278), y(529), size(9), PANEL_BG);

        PhoneMusicPlayerState.Track[] tracks = PhoneMusicPlayerState.tracks();
        int current = PhoneMusicPlayerState.currentTrackIndex();
        // Scrolling shifts every row up by the rounded offset. With queueScroll 40, contentTop is
        // 374: row 0 spans 374–411 and is skipped, row 1 spans 411–448 and is drawn clipped to
        // start at 414.
        int contentTop = QUEUE_TOP - Math.round(queueScroll);
        // This call and the one after the loop bracket the rows with the panel rectangle, so
        // partly scrolled rows are cut at the panel edges; the second call must run after every
        // row is drawn.
        g.m_280588_(x(22), y(QUEUE_TOP), x(278), y(QUEUE_BOTTOM));
        for (int trackIndex = 0; trackIndex < tracks.length; trackIndex++) {
            int rowTop = contentTop + trackIndex * QUEUE_ROW_HEIGHT;
            int rowBottom = rowTop + QUEUE_ROW_HEIGHT;
            if (rowBottom <= QUEUE_TOP || rowTop >= QUEUE_BOTTOM) {
                continue;
            }
            // The hover highlight's hit area is clamped to the visible part of the row, so the
            // hidden part of a half-scrolled row never shows hover.
            if (inside(mouseX, mouseY, 22, Math.max(rowTop, QUEUE_TOP), 278,
                    Math.min(rowBottom, QUEUE_BOTTOM))) {
                drawRoundedRect(g, x(24), y(rowTop + 2), x(276), y(rowBottom - 2),
                        size(6), PANEL_HOVER);
            }
            drawArtwork(g, trackIndex, 29, rowTop + 4, 58, rowTop + 33, 5);
            PhoneModernText.drawColoredFitted(g, tracks[trackIndex].title(), x(67),
                    y(rowTop + 7), size(7), size(139), trackIndex == current ? MUSIC_ACCENT : PRIMARY_TEXT);
            PhoneModernText.drawColoredFitted(g, tracks[trackIndex].artist(), x(67),
                    y(rowTop + 22), size(5), size(139), SECONDARY_TEXT);
            PhoneModernText.drawCenteredColoredFitted(g,
                    time(tracks[trackIndex].durationMs()), x(250), y(rowTop + 13),
                    size(6), size(40), SECONDARY_TEXT);
            // No divider is drawn under the last row.
            if (trackIndex + 1 < tracks.length) {
                g.m_280509_(x(67), y(rowBottom - 1), x(278), y(rowBottom), DIVIDER);
            }
        }
        g.m_280618_();
    }

    private void drawFavorites(GuiGraphics g, int mouseX, int mouseY) {
        int[] favorites = PhoneMusicPlayerState.favoriteTrackIndexes();
        drawRoundedRect(g, x(22), y(83), x(278), y(153), size(10), PANEL_BG);
        fillCircle(g, x(56), y(118), size(20), 0x403F202B);
        drawHeart(g, 56, 118, 18, MUSIC_ACCENT, true);
        PhoneModernText.drawColoredFitted(g,
                PhoneSettingsStore.text("Beğendiğin parçalar", "Songs you like"),
                x(88), y(98), size(11), size(172), PRIMARY_TEXT);
        // The count is the number followed by a fixed suffix, so three favorites read "3
        // favorites".
        String count = favorites.length + PhoneSettingsStore.text(" favori", " favorites");
        PhoneModernText.drawColoredFitted(g, count, x(88), y(124),
                size(7), size(172), SECONDARY_TEXT);

        // With no favorites the placeholder card replaces the list, and no scrollbar is drawn.
        if (favorites.length == 0) {
            drawEmptyFavorites(g);
            return;
        }

        g.m_280588_(x(15), y(FAVORITES_LIST_TOP), x(285), y(FAVORITES_LIST_BOTTOM));
        int cardTop = FAVORITES_LIST_TOP - Math.round(favoriteScroll);
        // One background card spans every favorite row, including rows scrolled out of view, and
        // is clipped to the viewport like the rows.
        int cardBottom = cardTop + favorites.length * FAVORITE_ROW_HEIGHT;
        drawRoundedRect(g, x(22), y(cardTop), x(278), y(cardBottom), size(10), PANEL_BG);
        PhoneMusicPlayerState.Track[] tracks = PhoneMusicPlayerState.tracks();
        for (int row = 0; row < favorites.length; row++) {
            int trackIndex = favorites[row];
            int rowTop = cardTop + row * FAVORITE_ROW_HEIGHT;
            int rowBottom = rowTop + FAVORITE_ROW_HEIGHT;
            // Rows only touching the viewport edge are still drawn here, unlike the queue's test;
            // the clip cuts them anyway.
            if (rowBottom < FAVORITES_LIST_TOP || rowTop > FAVORITES_LIST_BOTTOM) {
                continue;
            }
            if (inside(mouseX, mouseY, 22, Math.max(rowTop, FAVORITES_LIST_TOP), 278,
                    Math.min(rowBottom, FAVORITES_LIST_BOTTOM))) {
                drawRoundedRect(g, x(24), y(rowTop + 2), x(276), y(rowBottom - 2),
                        size(6), PANEL_HOVER);
            }
            drawArtwork(g, trackIndex, 30, rowTop + 8, 70, rowTop + 48, 7);
            PhoneModernText.drawColoredFitted(g, tracks[trackIndex].title(), x(80),
                    y(rowTop + 12), size(8), size(125), PRIMARY_TEXT);
            PhoneModernText.drawColoredFitted(g, tracks[trackIndex].artist(), x(80),
                    y(rowTop + 31), size(6), size(125), SECONDARY_TEXT);
            PhoneModernText.drawCenteredColoredFitted(g,
                    time(tracks[trackIndex].durationMs()), x(224), y(rowTop + 19),
                    size(6), size(42), SECONDARY_TEXT);
            // The heart at x 261 lies in the area the click handler treats as "unfavorite" (x from
            // 244 rightward).
            drawHeart(g, 261, rowTop + 28, 12, MUSIC_ACCENT, true);
            if (row + 1 < favorites.length) {
                g.m_280509_(x(80), y(rowBottom - 1), x(278), y(rowBottom), DIVIDER);
            }
        }
        g.m_280618_();
        drawFavoriteScrollBar(g, favorites.length);
    }

    private void drawEmptyFavorites(GuiGraphics g) {
        drawRoundedRect(g, x(22), y(177), x(278), y(291), size(10), PANEL_BG);
        drawHeart(g, 150, 211, 24, 0xFF686A73, false);
        PhoneModernText.drawCenteredColoredFitted(g,
                PhoneSettingsStore.text("Henüz favori yok", "No favorites yet"),
                x(150), y(242), size(9), size(220), PRIMARY_TEXT);
        PhoneModernText.drawCenteredColoredFitted(g,
                PhoneSettingsStore.text("Kalbe dokunduğun parçalar burada görünür",
                        "Songs you heart will appear here"), x(150), y(264), size(6),
                size(224), SECONDARY_TEXT);
    }

    private void drawFavoriteScrollBar(GuiGraphics g, int favoriteCount) {
        // Example: 8 favorites give 448 units of content in a 354-unit viewport; the thumb is
        // max(42, round(354 × 354 / 448)) = 280 units, leaving 74 units of travel. With max scroll
        // 94 and favoriteScroll 47, the thumb top is 171 + round(74 × 0.5) = 208.
        int contentHeight = favoriteCount * FAVORITE_ROW_HEIGHT;
        int visibleHeight = FAVORITES_LIST_BOTTOM - FAVORITES_LIST_TOP;
        if (contentHeight <= visibleHeight) {
            return;
        }
        int thumbHeight = Math.max(42, Math.round(visibleHeight * ((float) visibleHeight
                / contentHeight)));
        int travel = visibleHeight - thumbHeight;
        float max = favoriteMaxScroll();
        // Math.max(1, max) keeps the division finite; this path only runs when content overflows,
        // so max is at least 1 here anyway.
        int top = FAVORITES_LIST_TOP + Math.round(travel * (favoriteScroll
                / Math.max(1.0f, max)));
        drawRoundedRect(g, x(283), y(FAVORITES_LIST_TOP), x(286), y(FAVORITES_LIST_BOTTOM),
                size(2), 0x554C4E57);
        drawRoundedRect(g, x(282), y(top), x(287), y(top + thumbHeight),
                size(3), 0xC47C7E87);
    }

    private void drawBottomTabs(GuiGraphics g, int mouseX, int mouseY) {
        drawRoundedRect(g, x(13), y(TAB_TOP), x(287), y(TAB_BOTTOM), size(20), 0xF0181A20);
        drawTab(g, Tab.MUSIC, 15, 150, mouseX, mouseY);
        drawTab(g, Tab.FAVORITES, 150, 285, mouseX, mouseY);
    }

    private void drawTab(GuiGraphics g, Tab candidate, int left, int right, int mouseX, int mouseY) {
        boolean selected = tab == candidate;
        boolean hover = inside(mouseX, mouseY, left, TAB_TOP, right, TAB_BOTTOM);
        // A selected tab gets a solid pill and an unselected hovered tab a translucent one;
        // otherwise no pill is drawn.
        if (selected || hover) {
            drawRoundedRect(g, x(left + 3), y(TAB_TOP + 3), x(right - 3), y(TAB_BOTTOM - 3),
                    size(17), selected ? 0xFF292B33 : 0xB023252C);
        }
        int color = selected ? MUSIC_ACCENT : 0xFF92949D;
        int center = (left + right) / 2;
        if (candidate == Tab.MUSIC) {
            drawMusicNote(g, center, 551, color);
        } else {
            drawHeart(g, center, 552, 14, color, selected);
        }
        // The label is fitted to the tab width minus 16, which is 119 units for either half.
        PhoneModernText.drawCenteredColoredFitted(g, candidate.label(), x(center), y(571),
                size(7), size(right - left - 16), color);
    }

    private void drawArtwork(GuiGraphics g, int trackIndex, int left, int top,
            int right, int bottom, int radius) {
        // Artwork is layered as a shadow shifted down, a frame one unit larger than the image, the
        // image itself, and then the corners painted over in the frame color so the square image
        // appears rounded.
        drawRoundedRect(g, x(left - 2), y(top + 2), x(right + 2), y(bottom + 4),
                size(radius + 2), 0x55000000);
        drawRoundedRect(g, x(left - 1), y(top - 1), x(right + 1), y(bottom + 1),
                size(radius + 1), ARTWORK_FRAME);
        PhoneWallpaperRenderer.blitCover(g, artworkTexture(trackIndex),
                x(left), y(top), x(right), y(bottom), 450, 915);
        maskArtworkCorners(g, left, top, right, bottom, radius, ARTWORK_FRAME);
    }

    private void maskArtworkCorners(GuiGraphics g, int left, int top, int right,
            int bottom, int radius, int color) {
        // The radius is kept between 1 and half the shorter side, so tiny boxes cannot have
        // overlapping corners.
        int safeRadius = Math.max(1, Math.min(radius,
                Math.min((right - left) / 2, (bottom - top) / 2)));
        for (int offset = 0; offset < safeRadius; offset++) {
            // For each row counted from the top or bottom edge, the inset is radius minus the
            // circle's half-width at that height. With radius 5 the rows get insets 5, 2, 1, 1, 1,
            // and each inset is painted in all four corners.
            int dy = safeRadius - offset;
            int inset = safeRadius
                    - (int) Math.sqrt(Math.max(0, safeRadius * safeRadius - dy * dy));
            if (inset <= 0) {
                continue;
            }
            g.m_280509_(x(left), y(top + offset), x(left + inset), y(top + offset + 1), color);
            g.m_280509_(x(right - inset), y(top + offset), x(right), y(top + offset + 1), color);
            g.m_280509_(x(left), y(bottom - offset - 1), x(left + inset), y(bottom - offset), color);
            g.m_280509_(x(right - inset), y(bottom - offset - 1), x(right), y(bottom - offset), color);
        }
    }

    private ResourceLocation artworkTexture(int trackIndex) {
        // The track index is passed straight through as the catalog index, so each track's artwork
        // is whatever texture the catalog returns for that number.
        return PhoneWallpaperCatalog.texture(trackIndex);
    }

    private void drawPlayPauseIcon(GuiGraphics g, int centerX, int centerY, int color) {
        // While playing, two bars are drawn; otherwise a right-pointing triangle whose base sits 5
        // units left of center and whose tip reaches 7 units right.
        if (PhoneMusicPlayerState.isPlaying()) {
            drawRoundedRect(g, x(centerX - 7), y(centerY - 10), x(centerX - 2),
                    y(centerY + 10), size(2), color);
            drawRoundedRect(g, x(centerX + 2), y(centerY - 10), x(centerX + 7),
                    y(centerY + 10), size(2), color);
        } else {
            drawTriangle(g, centerX - 5, centerY, 11, true, color);
        }
    }

    private void drawSkipIcon(GuiGraphics g, int centerX, int centerY,
            boolean forward, int color) {
        // Two triangles of radius 8 sit 10 units apart, with a bar on the side they point toward;
        // the backward icon mirrors the forward one about the center.
        int first = forward ? centerX - 12 : centerX + 12;
        int second = forward ? centerX - 2 : centerX + 2;
        drawTriangle(g, first, centerY, 8, forward, color);
        drawTriangle(g, second, centerY, 8, forward, color);
        int barX = forward ? centerX + 11 : centerX - 13;
        drawRoundedRect(g, x(barX), y(centerY - 9), x(barX + 3), y(centerY + 9),
                size(1), color);
    }

    private void drawTriangle(GuiGraphics g, int baseX, int centerY, int radius,
            boolean right, int color) {
        for (int dy = -radius; dy <= radius; dy++) {
            // Rows run from -radius to +radius and each is radius - |dy| + 1 wide; for radius 8
            // that is 17 rows, 9 wide at the middle and 1 wide at the tips.
            int width = radius - Math.abs(dy) + 1;
            if (right) {
                g.m_280509_(x(baseX), y(centerY + dy), x(baseX + width),
                        y(centerY + dy + 1), color);
            } else {
                g.m_280509_(x(baseX - width), y(centerY + dy), x(baseX),
                        y(centerY + dy + 1), color);
            }
        }
    }

    private void drawHeart(GuiGraphics g, int centerX, int centerY,
            int height, int color, boolean filled) {
        // The heart is a text glyph, filled or outlined, whose top is placed half its height above
        // centerY so it appears centered there.
        PhoneModernText.drawCenteredColored(g, filled ? "♥" : "♡",
                x(centerX), y(centerY - height / 2), size(height), color);
    }

    private void drawMusicNote(GuiGraphics g, int centerX, int centerY, int color) {
        // The note is built from a stem, a flag across its top, a round head at the bottom, and a
        // short line joining the head to the stem.
        g.m_280509_(x(centerX + 3), y(centerY - 9), x(centerX + 6), y(centerY + 6), color);
        g.m_280509_(x(centerX + 4), y(centerY - 9), x(centerX + 12), y(centerY - 6), color);
        fillCircle(g, x(centerX), y(centerY + 7), size(5), color);
        drawDesignLine(g, centerX, centerY + 5, centerX + 4, centerY + 2, color);
    }

    private void drawDesignLine(GuiGraphics g, int fromX, int fromY, int toX,
            int toY, int color) {
        // The line is drawn as one square dot per design unit along its longer axis, each dot at
        // least one pixel. A zero-length line returns before the loop, because step / steps would
        // otherwise be 0 / 0.
        int steps = Math.max(Math.abs(toX - fromX), Math.abs(toY - fromY));
        int pixel = Math.max(1, size(2));
        if (steps == 0) {
            return;
        }
        for (int step = 0; step <= steps; step++) {
            float progress = (float) step / steps;
            int px = x(fromX + (toX - fromX) * progress);
            int py = y(fromY + (toY - fromY) * progress);
            g.m_280509_(px - pixel / 2, py - pixel / 2,
                    px + (pixel + 1) / 2, py + (pixel + 1) / 2, color);
        }
    }

    private void updateFavoriteScroll() {
        float max = favoriteMaxScroll();
        // The target is clamped again every frame because the favorites count can change
        // elsewhere, which changes the maximum offset.
        favoriteTargetScroll = clamp(favoriteTargetScroll, 0, max);
        // Each frame closes 24% of the gap; from 0 toward 94 the offset goes 22.56, then about
        // 39.7, and it snaps to the target once within 0.4 so it stops moving.
        favoriteScroll += (favoriteTargetScroll - favoriteScroll) * 0.24f;
        if (Math.abs(favoriteTargetScroll - favoriteScroll) < 0.4f) {
            favoriteScroll = favoriteTargetScroll;
        }
    }

    private float favoriteMaxScroll() {
        int contentHeight = PhoneMusicPlayerState.favoriteTrackIndexes().length
                * FAVORITE_ROW_HEIGHT;
        // Example: 8 favorites give 448 - 354 = 94; six or fewer give 0, which means no scrolling.
        return Math.max(0, contentHeight - (FAVORITES_LIST_BOTTOM - FAVORITES_LIST_TOP));
    }

    private void updateQueueScroll() {
        float max = queueMaxScroll();
        queueTargetScroll = clamp(queueTargetScroll, 0, max);
        queueScroll += (queueTargetScroll - queueScroll) * 0.24f;
        if (Math.abs(queueTargetScroll - queueScroll) < 0.4f) {
            queueScroll = queueTargetScroll;
        }
    }

    private float queueMaxScroll() {
        int contentHeight = PhoneMusicPlayerState.tracks().length * QUEUE_ROW_HEIGHT;
        // Example: 5 tracks give 185 - 115 = 70 units of scroll.
        return Math.max(0, contentHeight - (QUEUE_BOTTOM - QUEUE_TOP));
    }

    /**
     * Called with the import result: the message is shown for 4000 ms, red on error and green
     * otherwise, and a success also sets the queue target to its end so the list eases to the last
     * rows.
     */
    void showImportNotice(String message, boolean error) {
        importNotice = message;
        importNoticeError = error;
        importNoticeUntil = System.currentTimeMillis() + 4000L;
        if (!error) {
            queueTargetScroll = queueMaxScroll();
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Order matters: the back button is tested first, then the import button and the tabs, and
        // only then the areas of the active tab. Any button other than 0 goes straight to the
        // superclass.
        if (button == 0 && handleBackButton(mouseX, mouseY)) {
            return true;
        }
        if (button == 0) {
            if (inside(mouseX, mouseY, 253, 47, 287, 75)) {
                PhoneNavigationState.open(f_96541_, this,
                        new ZPhoneMusicImportScreen(this));
                return true;
            }
            if (inside(mouseX, mouseY, 13, TAB_TOP, 150, TAB_BOTTOM)) {
                tab = Tab.MUSIC;
                return true;
            }
            if (inside(mouseX, mouseY, 150, TAB_TOP, 287, TAB_BOTTOM)) {
                tab = Tab.FAVORITES;
                // Switching to favorites clamps the saved target, since favorites may have been
                // removed while the other tab was shown.
                favoriteTargetScroll = clamp(favoriteTargetScroll, 0, favoriteMaxScroll());
                return true;
            }

            if (tab == Tab.MUSIC) {
                if (inside(mouseX, mouseY, 239, 278, 281, 320)) {
                    PhoneMusicPlayerState.toggleFavorite(
                            PhoneMusicPlayerState.currentTrackIndex());
                    return true;
                }
                if (inside(mouseX, mouseY, 65, 348, 111, 392)) {
                    PhoneMusicPlayerState.previous();
                    return true;
                }
                if (inside(mouseX, mouseY, 120, 340, 180, 400)) {
                    PhoneMusicPlayerState.toggle();
                    return true;
                }
                if (inside(mouseX, mouseY, 189, 348, 235, 392)) {
                    PhoneMusicPlayerState.next();
                    return true;
                }
                PhoneMusicPlayerState.Track[] tracks = PhoneMusicPlayerState.tracks();
                int contentTop = QUEUE_TOP - Math.round(queueScroll);
                // Click hit areas repeat the drawing math with the same rounded offset, so a click
                // lands on the row drawn under the cursor.
                for (int trackIndex = 0; trackIndex < tracks.length; trackIndex++) {
                    int rowTop = contentTop + trackIndex * QUEUE_ROW_HEIGHT;
                    int visibleTop = Math.max(rowTop, QUEUE_TOP);
                    int visibleBottom = Math.min(rowTop + QUEUE_ROW_HEIGHT, QUEUE_BOTTOM);
                    // Rows that are fully outside the viewport have visibleTop ≥ visibleBottom and
                    // are skipped, so clicks above or below the panel never play a hidden row.
                    if (visibleTop < visibleBottom
                            && inside(mouseX, mouseY, 22, visibleTop, 278, visibleBottom)) {
                        PhoneMusicPlayerState.play(trackIndex);
                        return true;
                    }
                }
            } else {
                int[] favorites = PhoneMusicPlayerState.favoriteTrackIndexes();
                int cardTop = FAVORITES_LIST_TOP - Math.round(favoriteScroll);
                for (int row = 0; row < favorites.length; row++) {
                    int rowTop = cardTop + row * FAVORITE_ROW_HEIGHT;
                    if (inside(mouseX, mouseY, 22, Math.max(rowTop, FAVORITES_LIST_TOP), 278,
                            Math.min(rowTop + FAVORITE_ROW_HEIGHT, FAVORITES_LIST_BOTTOM))) {
                        // The right part of a row toggles the favorite and clamps the target again
                        // because the list just got shorter; the rest of the row plays the track
                        // and switches to the player tab.
                        if (mouseX >= x(244)) {
                            PhoneMusicPlayerState.toggleFavorite(favorites[row]);
                            favoriteTargetScroll = clamp(favoriteTargetScroll, 0, favoriteMaxScroll());
                        } else {
                            PhoneMusicPlayerState.play(favorites[row]);
                            tab = Tab.MUSIC;
                        }
                        return true;
                    }
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // A negative delta moves the target 48 units down and a positive one 48 up, always kept
        // between 0 and the maximum. Only the active tab's list reacts, and only inside a band
        // slightly wider than its panel.
        if (tab == Tab.MUSIC && delta != 0.0
                && inside(mouseX, mouseY, 15, QUEUE_TOP, 285, QUEUE_BOTTOM)) {
            queueTargetScroll = clamp(queueTargetScroll + (delta < 0 ? 48 : -48),
                    0, queueMaxScroll());
            return true;
        }
        if (tab == Tab.FAVORITES && delta != 0.0
                && inside(mouseX, mouseY, 15, FAVORITES_LIST_TOP, 285, FAVORITES_LIST_BOTTOM)) {
            favoriteTargetScroll = clamp(favoriteTargetScroll + (delta < 0 ? 48 : -48),
                    0, favoriteMaxScroll());
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key code 32 toggles playback, 263 and 262 step to the previous and next track, and 256
        // goes back or home through PhoneNavigationState; any other key goes to the superclass.
        if (keyCode == 32) {
            PhoneMusicPlayerState.toggle();
            return true;
        }
        if (keyCode == 263) {
            PhoneMusicPlayerState.previous();
            return true;
        }
        if (keyCode == 262) {
            PhoneMusicPlayerState.next();
            return true;
        }
        if (keyCode == 256) {
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private static String remainingTime(PhoneMusicPlayerState.Track track) {
        // The remaining time is floored at zero and shown with a leading minus; a 200000 ms track
        // at 65000 ms elapsed shows "-2:15".
        long remaining = Math.max(0, track.durationMs()
                - PhoneMusicPlayerState.elapsedMs());
        return "-" + time(remaining);
    }

    private static String time(long milliseconds) {
        // Whole seconds are floored and minutes are never split into hours: 125000 ms gives "2:05"
        // and 3725000 ms gives "62:05". Locale.ROOT keeps the digit format the same in every
        // locale.
        long seconds = Math.max(0, milliseconds / 1000);
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60, seconds % 60);
    }

    private static float clamp(float value, float min, float max) {
        // If min were greater than max this would return min; every caller passes a max of at
        // least 0, so the range is never inverted.
        return Math.max(min, Math.min(max, value));
    }

    private enum Tab {
        MUSIC("Music", "Müzik"),
        FAVORITES("Favorites", "Favoriler");

        /**
         * The constructor takes English first, but label() passes Turkish first, matching the
         * order PhoneSettingsStore.text is called with everywhere else in this class.
         */
        final String english;
        final String turkish;

        Tab(String english, String turkish) {
            this.english = english;
            this.turkish = turkish;
        }

        String label() {
            return PhoneSettingsStore.text(turkish, english);
        }
    }
}
