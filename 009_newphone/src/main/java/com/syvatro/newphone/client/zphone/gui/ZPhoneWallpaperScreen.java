/*
 * Lets the user pick a wallpaper and apply it to the home screen, the lock screen or both. Each
 * frame draws three target buttons and two tabs, then either a fixed three-column grid of catalog
 * wallpapers or a scrollable three-column grid of gallery photos. The mouse handler re-tests the
 * same rectangles in the same order, so any layout number must change in both places together. The
 * chosen target, tab, scroll row and a short-lived notice belong to the screen, while applying a
 * wallpaper and checking which one is selected go through PhoneSettingsStore. An optional photo
 * path given to the constructor opens the photos tab scrolled to that photo.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhoneWallpaperCatalog;
import com.syvatro.newphone.client.gui.PhoneWallpaperRenderer;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ZPhoneWallpaperScreen extends AbstractZPhoneScreen {
    /**
     * Layout values are in the units passed to x(), y() and size(). Built-in cells are 78 wide
     * with an 11 gap, so their columns start at 22, 111 and 200. Photo cells are 78 square on an
     * 87 step, so their columns start at 22, 109 and 196.
     */
    private static final int GRID_LEFT = 22;
    private static final int GRID_TOP = 187;
    private static final int CELL_WIDTH = 78;
    private static final int COLUMN_GAP = 11;
    private static final int PHOTO_ROW_STEP = 87;
    /**
     * Four photo rows of three are visible at once, so one page holds 12 photos, and scrolling
     * moves a whole row.
     */
    private static final int PHOTO_VISIBLE_ROWS = 4;

    private enum Tab {
        BUILT_IN,
        PHOTOS
    }

    /**
     * Starts as BOTH and is changed only by the target buttons. It is read both for selection
     * marks and when applying a wallpaper.
     */
    private PhoneSettingsStore.WallpaperTarget target = PhoneSettingsStore.WallpaperTarget.BOTH;
    private Tab tab;
    /**
     * Holds the normalized path, or null when none was given or normalizing failed. It is compared
     * against normalized gallery paths.
     */
    private final Path initialPhoto;
    /**
     * Index of the first visible photo row. It is clamped to 0..maxPhotoScroll each time the photo
     * grid is drawn.
     */
    private int photoScrollRow;
    /**
     * Set on the first photo-grid draw, so the jump to initialPhoto happens once and later
     * scrolling is not overridden.
     */
    private boolean initialPhotoPositioned;
    /**
     * A blank notice hides the toast. noticeUntil is a wall-clock millisecond deadline set by
     * showAppliedNotice.
     */
    private String notice = "";
    private long noticeUntil;

    public ZPhoneWallpaperScreen() {
        this(null);
    }

    public ZPhoneWallpaperScreen(Path initialPhoto) {
        super(Component.m_237113_(PhoneSettingsStore.text("Duvar Kağıdı", "Wallpaper")));
        this.initialPhoto = normalize(initialPhoto);
        // A usable initial photo opens the photos tab; otherwise the built-in tab opens.
        this.tab = this.initialPhoto == null ? Tab.BUILT_IN : Tab.PHOTOS;
    }

    /**
     * Draws the screen back to front: a dark panel over the wallpaper, then the chrome and
     * controls, the active tab's grid and the notice, with the frame drawn last.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        drawWallpaper(graphics);
        drawRoundedRect(graphics, x(3), y(40), x(297), y(606),
                size(22), 0xF4070A0F);
        drawStatusBar(graphics);
        drawBackButton(graphics);
        PhoneModernText.drawCenteredColoredFitted(graphics,
                PhoneSettingsStore.text("Duvar Kağıdı", "Wallpaper"),
                x(150), y(58), size(11), size(142), 0xFFFFFFFF);

        drawTargets(graphics, mouseX, mouseY);
        drawTabs(graphics, mouseX, mouseY);
        // Only the active tab's grid is drawn, so positionInitialPhoto and the scroll clamp run
        // only while the photos tab is shown.
        if (tab == Tab.BUILT_IN) {
            drawBuiltInGrid(graphics, mouseX, mouseY);
        } else {
            drawPhotoGrid(graphics, mouseX, mouseY);
        }
        drawNotice(graphics);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    private void drawTargets(GuiGraphics graphics, int mouseX, int mouseY) {
        PhoneSettingsStore.WallpaperTarget[] targets = {
                PhoneSettingsStore.WallpaperTarget.HOME,
                PhoneSettingsStore.WallpaperTarget.LOCK,
                PhoneSettingsStore.WallpaperTarget.BOTH
        };
        String[] labels = {
                PhoneSettingsStore.text("Ana Ekran", "Home"),
                PhoneSettingsStore.text("Kilit", "Lock"),
                PhoneSettingsStore.text("Her İkisi", "Both")
        };
        for (int i = 0; i < targets.length; i++) {
            // Buttons are 82 wide on an 87 step, starting at 22, 109 and 196. m_6375_ repeats this
            // geometry for hit testing.
            int left = GRID_LEFT + i * PHOTO_ROW_STEP;
            boolean selected = target == targets[i];
            boolean hover = inside(mouseX, mouseY, left, 91, left + 82, 123);
            // Selected takes priority over hover.
            int color = selected ? PhoneSettingsStore.accentColor()
                    : (hover ? 0xFF273443 : 0xFF18212C);
            drawRoundedRect(graphics, x(left), y(91), x(left + 82), y(123), size(9), color);
            PhoneModernText.drawCenteredColoredFitted(graphics, labels[i],
                    x(left + 41), y(101), size(7), size(70), 0xFFFFFFFF);
        }
    }

    private void drawTabs(GuiGraphics graphics, int mouseX, int mouseY) {
        drawTab(graphics, mouseX, mouseY, Tab.BUILT_IN, 22, 148,
                PhoneSettingsStore.text("Hazırlar", "Built-in"));
        drawTab(graphics, mouseX, mouseY, Tab.PHOTOS, 152, 278,
                PhoneSettingsStore.text("Fotoğraflarım", "My Photos"));
    }

    private void drawTab(GuiGraphics graphics, int mouseX, int mouseY, Tab candidate,
            int left, int right, String label) {
        boolean selected = tab == candidate;
        // The tab rectangles, 22..148 and 152..278 by 137..171, must match the ones tested in
        // m_6375_.
        boolean hover = inside(mouseX, mouseY, left, 137, right, 171);
        drawRoundedRect(graphics, x(left), y(137), x(right), y(171), size(9),
                selected ? 0xFF253345 : (hover ? 0xFF1D2835 : 0xFF121922));
        PhoneModernText.drawCenteredColoredFitted(graphics, label,
                x((left + right) / 2), y(147), size(7), size(right - left - 18),
                selected ? 0xFFFFFFFF : 0xFF8D99A7);
        // A 2-high accent underline, inset 18 from each side, marks the selected tab.
        if (selected) {
            graphics.m_280509_(x(left + 18), y(168), x(right - 18), y(170),
                    PhoneSettingsStore.accentColor());
        }
    }

    private void drawBuiltInGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        // Only indexes that both the catalog textures and the settings name list can serve are
        // shown, so neither lookup runs past its end.
        int count = Math.min(PhoneWallpaperCatalog.count(),
                PhoneSettingsStore.wallpaperCount());
        for (int index = 0; index < count; index++) {
            int column = index % 3;
            int row = index / 3;
            int left = GRID_LEFT + column * (CELL_WIDTH + COLUMN_GAP);
            // Rows are 116 apart for 110-tall cells. For example, index 4 lands at column 1, row
            // 1, which gives left 111 and top 303.
            int top = GRID_TOP + row * 116;
            boolean selected = PhoneSettingsStore.isBuiltInWallpaperSelected(index, target);
            boolean hover = inside(mouseX, mouseY, left, top, left + CELL_WIDTH, top + 110);
            drawRoundedRect(graphics, x(left), y(top), x(left + CELL_WIDTH), y(top + 110),
                    size(7), selected ? PhoneSettingsStore.accentColor()
                            : hover ? 0xFFFFD45A : 0xFF28323E);
            drawRoundedRect(graphics, x(left + 2), y(top + 2), x(left + CELL_WIDTH - 2),
                    y(top + 108), size(5), 0xFF111821);
            // The thumbnail fills the cell down to top + 86, leaving the lower strip for the name.
            // 450 and 915 are passed in the width and height positions that the photo grid fills
            // from texture.width() and texture.height().
            PhoneWallpaperRenderer.blitCover(graphics, PhoneWallpaperCatalog.texture(index),
                    x(left + 3), y(top + 3), x(left + CELL_WIDTH - 3),
                    y(top + 86), 450, 915);
            PhoneModernText.drawCenteredColoredFitted(graphics,
                    PhoneSettingsStore.wallpaperName(index), x(left + 39), y(top + 92),
                    size(5), size(68), 0xFFF1F4F8);
            if (selected) {
                drawSelectionCheck(graphics, left + CELL_WIDTH - 12, top + 13);
            }
        }
    }

    private void drawPhotoGrid(GuiGraphics graphics, int mouseX, int mouseY) {
        // The photo list is requested again every frame, not held by the screen.
        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        positionInitialPhoto(photos);
        // The clamp runs after the initial jump and before drawing, so a shrunken gallery cannot
        // leave the view past its last row. With no photos it resets the row to 0.
        photoScrollRow = Math.max(0, Math.min(maxPhotoScroll(photos), photoScrollRow));
        if (photos.isEmpty()) {
            drawEmptyPhotos(graphics, mouseX, mouseY);
            return;
        }

        // Example: scroll row 2 shows indexes 6 through 17, or fewer at the end of the list.
        int first = photoScrollRow * 3;
        int visible = PHOTO_VISIBLE_ROWS * 3;
        int last = Math.min(photos.size(), first + visible);
        for (int index = first; index < last; index++) {
            int localIndex = index - first;
            int left = GRID_LEFT + (localIndex % 3) * PHOTO_ROW_STEP;
            int top = GRID_TOP + (localIndex / 3) * PHOTO_ROW_STEP;
            Path photo = photos.get(index);
            boolean selected = PhoneSettingsStore.isPhotoWallpaperSelected(photo, target);
            boolean hover = inside(mouseX, mouseY, left, top, left + CELL_WIDTH, top + CELL_WIDTH);
            drawRoundedRect(graphics, x(left), y(top), x(left + CELL_WIDTH),
                    y(top + CELL_WIDTH), size(7), selected ? PhoneSettingsStore.accentColor()
                            : hover ? 0xFFFFD45A : 0xFF28323E);
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(f_96541_, photo);
            // With no texture available, a plain placeholder tile is drawn instead.
            if (texture != null) {
                PhoneWallpaperRenderer.blitCover(graphics, texture.location(),
                        x(left + 2), y(top + 2), x(left + CELL_WIDTH - 2),
                        y(top + CELL_WIDTH - 2), texture.width(), texture.height());
            } else {
                drawRoundedRect(graphics, x(left + 2), y(top + 2), x(left + CELL_WIDTH - 2),
                        y(top + CELL_WIDTH - 2), size(5), 0xFF202B37);
            }
            if (selected) {
                drawSelectionCheck(graphics, left + CELL_WIDTH - 12, top + 13);
            }
        }
        drawPhotoScrollBar(graphics, photos);
    }

    private void drawEmptyPhotos(GuiGraphics graphics, int mouseX, int mouseY) {
        int iconSize = size(48);
        // The button rectangle, 82..218 by 351..390, matches the one m_6375_ tests to open the
        // camera.
        boolean hover = inside(mouseX, mouseY, 82, 351, 218, 390);
        MPhoneAppIconRenderer.draw(graphics, PhoneApp.CAMERA, x(150) - iconSize / 2,
                y(244), iconSize, false);
        PhoneModernText.drawCenteredColoredFitted(graphics,
                PhoneSettingsStore.text("Henüz fotoğraf yok", "No photos yet"),
                x(150), y(310), size(10), size(220), 0xFFFFFFFF);
        drawRoundedRect(graphics, x(82), y(351), x(218), y(390), size(12),
                hover ? 0xFF2997FF : 0xFF0A84FF);
        PhoneModernText.drawCenteredColoredFitted(graphics,
                PhoneSettingsStore.text("Kamerayı Aç", "Open Camera"),
                x(150), y(363), size(8), size(112), 0xFFFFFFFF);
    }

    private void drawPhotoScrollBar(GuiGraphics graphics, List<Path> photos) {
        // No bar is drawn when everything fits, which also keeps the division by maxScroll below
        // from ever dividing by zero.
        int maxScroll = maxPhotoScroll(photos);
        if (maxScroll <= 0) {
            return;
        }
        int trackTop = GRID_TOP;
        // The track runs from 187 to 187 + 348 - 12 = 523, so it is 336 tall.
        int trackBottom = GRID_TOP + PHOTO_ROW_STEP * PHOTO_VISIBLE_ROWS - 12;
        int trackHeight = trackBottom - trackTop;
        int rows = (photos.size() + 2) / 3;
        // The thumb's share of the track equals the visible share of rows, with a minimum of 28.
        // For example, 20 photos make 7 rows, so the thumb is 336 * 4 / 7 = 192.
        int thumbHeight = Math.max(28, Math.round(trackHeight * (4.0F / rows)));
        // The thumb slides over the remaining length in proportion to photoScrollRow / maxScroll.
        // With 20 photos at row 3 of 3, it starts at 187 + 144 = 331 and ends at the track bottom,
        // 523.
        int thumbTop = trackTop + Math.round((trackHeight - thumbHeight) * (photoScrollRow / (float) maxScroll));
        drawRoundedRect(graphics, x(284), y(trackTop), x(287), y(trackBottom),
                size(2), 0x332F3B49);
        drawRoundedRect(graphics, x(284), y(thumbTop), x(287), y(thumbTop + thumbHeight),
                size(2), 0xFF77879A);
    }

    /**
     * Draws an accent disc with a white tick made of small squares. The stroke is at least 1
     * thick, even if size(2) yields 0.
     */
    private void drawSelectionCheck(GuiGraphics graphics, int centerX, int centerY) {
        fillCircle(graphics, x(centerX), y(centerY), size(9), PhoneSettingsStore.accentColor());
        int stroke = Math.max(1, size(2));
        // Short stroke of the check mark, then the long one.
        for (int step = 0; step < 4; step++) {
            // The short stroke runs down and to the right, from (centerX-5, centerY-1) to
            // (centerX-2, centerY+2).
            int px = x(centerX - 5 + step);
            int py = y(centerY - 1 + step);
            graphics.m_280509_(px, py, px + stroke, py + stroke, 0xFFFFFFFF);
        }
        for (int step = 0; step < 7; step++) {
            // The long stroke starts one step right of where the short one ends and climbs up and
            // to the right to (centerX+5, centerY-4).
            int px = x(centerX - 1 + step);
            int py = y(centerY + 2 - step);
            graphics.m_280509_(px, py, px + stroke, py + stroke, 0xFFFFFFFF);
        }
    }

    private void drawNotice(GuiGraphics graphics) {
        // An expired notice is never cleared, only skipped once its deadline passes.
        if (notice.isBlank() || System.currentTimeMillis() > noticeUntil) {
            return;
        }
        drawRoundedRect(graphics, x(82), y(544), x(218), y(574),
                size(12), 0xE51B2633);
        PhoneModernText.drawCenteredColoredFitted(graphics, notice,
                x(150), y(554), size(7), size(118), 0xFFFFFFFF);
    }

    /**
     * Scrolls so the row holding initialPhoto is in view, capped at the last scroll row. For
     * example, index 7 wants row 2, but with 12 photos the maximum is 0, so it stays at 0. If the
     * photo is not found, the scroll row is left unchanged.
     */
    private void positionInitialPhoto(List<Path> photos) {
        if (initialPhotoPositioned) {
            return;
        }
        // The flag is set before the checks, so an empty gallery on the first draw also ends the
        // attempt for good.
        initialPhotoPositioned = true;
        if (initialPhoto == null || photos.isEmpty()) {
            return;
        }
        for (int index = 0; index < photos.size(); index++) {
            // Gallery paths are normalized as well, so differently written paths to the same file
            // still match.
            if (initialPhoto.equals(normalize(photos.get(index)))) {
                photoScrollRow = Math.min(maxPhotoScroll(photos), index / 3);
                return;
            }
        }
    }

    /**
     * Rows round up as (n + 2) / 3. For example, 13 photos make 5 rows, which leaves one row to
     * scroll past the four visible ones.
     */
    private int maxPhotoScroll(List<Path> photos) {
        int rows = (photos.size() + 2) / 3;
        return Math.max(0, rows - PHOTO_VISIBLE_ROWS);
    }

    /**
     * Shows a 1.6-second toast. A false result from setPhotoWallpaper shows the unavailable-photo
     * text instead.
     */
    private void showAppliedNotice(boolean applied) {
        notice = applied
                ? PhoneSettingsStore.text("Uygulandı", "Applied")
                : PhoneSettingsStore.text("Fotoğraf kullanılamıyor", "Photo unavailable");
        noticeUntil = System.currentTimeMillis() + 1600L;
    }

    /**
     * Handles left clicks only, testing areas in priority order: the back button, the target
     * buttons, the tabs, then the active tab's grid. Unmatched clicks and every other button go to
     * the parent.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) {
            return super.m_6375_(mouseX, mouseY, button);
        }
        if (handleBackButton(mouseX, mouseY)) {
            return true;
        }
        PhoneSettingsStore.WallpaperTarget[] targets = {
                PhoneSettingsStore.WallpaperTarget.HOME,
                PhoneSettingsStore.WallpaperTarget.LOCK,
                PhoneSettingsStore.WallpaperTarget.BOTH
        };
        for (int i = 0; i < targets.length; i++) {
            int left = GRID_LEFT + i * PHOTO_ROW_STEP;
            if (inside(mouseX, mouseY, left, 91, left + 82, 123)) {
                // Changing the target only affects later applies and which cells show as selected;
                // nothing is re-applied.
                target = targets[i];
                return true;
            }
        }
        if (inside(mouseX, mouseY, 22, 137, 148, 171)) {
            tab = Tab.BUILT_IN;
            return true;
        }
        if (inside(mouseX, mouseY, 152, 137, 278, 171)) {
            tab = Tab.PHOTOS;
            return true;
        }
        if (tab == Tab.BUILT_IN) {
            int count = Math.min(PhoneWallpaperCatalog.count(),
                    PhoneSettingsStore.wallpaperCount());
            for (int index = 0; index < count; index++) {
                int left = GRID_LEFT + (index % 3) * (CELL_WIDTH + COLUMN_GAP);
                int top = GRID_TOP + (index / 3) * 116;
                if (inside(mouseX, mouseY, left, top, left + CELL_WIDTH, top + 110)) {
                    PhoneSettingsStore.setBuiltInWallpaper(index, target);
                    showAppliedNotice(true);
                    return true;
                }
            }
        } else {
            // The photo list is requested again here, and the visible range comes from
            // photoScrollRow as last clamped during drawing.
            List<Path> photos = PhoneGalleryStore.photos(f_96541_);
            if (photos.isEmpty()
                    && inside(mouseX, mouseY, 82, 351, 218, 390)) {
                PhoneNavigationState.open(f_96541_, this, new ZPhoneCameraScreen(), PhoneApp.CAMERA);
                return true;
            }
            int first = photoScrollRow * 3;
            int last = Math.min(photos.size(), first + PHOTO_VISIBLE_ROWS * 3);
            for (int index = first; index < last; index++) {
                int localIndex = index - first;
                int left = GRID_LEFT + (localIndex % 3) * PHOTO_ROW_STEP;
                int top = GRID_TOP + (localIndex / 3) * PHOTO_ROW_STEP;
                if (inside(mouseX, mouseY, left, top, left + CELL_WIDTH, top + CELL_WIDTH)) {
                    // The result of setPhotoWallpaper decides between the applied and unavailable
                    // notices.
                    showAppliedNotice(PhoneSettingsStore.setPhotoWallpaper(photos.get(index), target));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    /**
     * The wheel over the photo area, 12..288 by 187..526, moves one row per event whatever the
     * size of delta. A negative delta scrolls down, and the result stays within 0..maxPhotoScroll.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (tab == Tab.PHOTOS && delta != 0.0
                && inside(mouseX, mouseY, 12, GRID_TOP, 288, 526)) {
            List<Path> photos = PhoneGalleryStore.photos(f_96541_);
            photoScrollRow = delta < 0.0
                    ? Math.min(maxPhotoScroll(photos), photoScrollRow + 1)
                    : Math.max(0, photoScrollRow - 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape goes back through PhoneNavigationState, and the parent's key handling is skipped.
        if (keyCode == GLFW.GLFW_KEY_ESCAPE) {
            PhoneNavigationState.backOrHome(f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * Returns an absolute, normalized path, or null for null input or when the conversion throws a
     * RuntimeException, so callers treat a bad path like no path.
     */
    private static Path normalize(Path path) {
        if (path == null) {
            return null;
        }
        try {
            return path.toAbsolutePath().normalize();
        } catch (RuntimeException ignored) {
            return null;
        }
    }
}
