/*
 * Shows stored photos as a scrollable three-column grid of square thumbnails, or an empty state
 * with a camera button when there are none. Drawing and click handling each re-read the list from
 * PhoneGalleryStore and repeat the same grid arithmetic, so a click on a drawn cell resolves to
 * that cell's photo. A thumbnail click hands the path to the selection callback when one was
 * given, and otherwise opens the photo viewer at that index.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public final class ZPhoneGalleryScreen extends AbstractZPhoneScreen {
    /**
     * Index of the first visible grid row; wheel scrolling keeps it between 0 and maxScroll().
     */
    private int scrollRow;
    /**
     * When non-null, a thumbnail click passes the photo path here instead of opening the viewer;
     * it stays null with the no-argument constructor.
     */
    private Consumer<Path> selection;

    public ZPhoneGalleryScreen(Consumer<Path> selection) {
        this();
        this.selection = selection;
    }

    public ZPhoneGalleryScreen() {
        super(Component.m_237113_(PhoneSettingsStore.text("Fotoğraflar", "Photos")));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        drawWallpaper(g);
        drawRoundedRect(g, x(3), y(40), x(297), y(606), size(22), 0xF4070A0F);
        drawStatusBar(g);
        List<Path> photos = PhoneGalleryStore.photos(f_96541_);

        PhoneModernText.drawColored(g, PhoneSettingsStore.text("Fotoğraflar", "Photos"), x(22), y(57), size(23), 0xFFFFFFFF);
        PhoneModernText.drawColored(g, photos.size() + PhoneSettingsStore.text(" fotoğraf", " photos"), x(23), y(87), size(7), 0xFF858F9C);
        drawRoundedRect(g, x(238), y(54), x(281), y(89), size(15), 0xFF18212C);
        PhoneModernText.drawCenteredColored(g, "●", x(259), y(62), size(15), 0xFF74B9FF);

        // The button drawn here covers the same box the click handler tests, and that test only
        // runs while the list is empty.
        if (photos.isEmpty()) {
            fillCircle(g, x(150), y(245), size(28), 0xFF17212E);
            PhoneModernText.drawCenteredColored(g, "□", x(150), y(232), size(20), 0xFF79BFFF);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Henüz Fotoğraf Yok", "No Photos Yet"), x(150), y(292), size(12), 0xFFFFFFFF);
            drawRoundedRect(g, x(94), y(337), x(206), y(374), size(14), 0xFF0A84FF);
            PhoneModernText.drawCenteredColored(g, PhoneSettingsStore.text("Kamerayı Aç", "Open Camera"), x(150), y(349), size(8), 0xFFFFFFFF);
        } else {
            drawGrid(g, photos, mouseX, mouseY);
        }

        drawHomeIndicator(g);
        drawFrame(g);
    }

    /**
     * Lays out at most five rows of three 80-unit cells with 7-unit gaps, starting at row
     * scrollRow. With 17 photos and scrollRow 1, first is 3 and max is min(17, 18) = 17, so
     * indices 3 to 16 are drawn. These constants must match the click handler or clicks resolve to
     * the wrong photo.
     */
    private void drawGrid(GuiGraphics g, List<Path> photos, int mouseX, int mouseY) {
        int cols = 3;
        int cell = 80;
        int gap = 7;
        int startX = 24;
        int startY = 113;
        int first = scrollRow * cols;
        int max = Math.min(photos.size(), first + cols * 5);
        for (int i = first; i < max; i++) {
            int local = i - first;
            int col = local % cols;
            int row = local / cols;
            int left = startX + col * (cell + gap);
            int top = startY + row * (cell + gap);
            boolean hover = inside(mouseX, mouseY, left, top, left + cell, top + cell);
            drawRoundedRect(g, x(left - 2), y(top - 2), x(left + cell + 2), y(top + cell + 2), size(8), hover ? 0xFF4DA5FF : 0xFF171D25);
            PhoneGalleryStore.GalleryTexture tex = PhoneGalleryStore.textureFor(f_96541_, photos.get(i));
            // A null texture gets a plain placeholder tile in place of the image.
            if (tex != null) {
                blitTexture(g, tex.location(), left, top, cell, cell, tex.width(), tex.height());
            } else {
                drawRoundedRect(g, x(left), y(top), x(left + cell), y(top + cell), size(7), 0xFF25303C);
            }
        }
    }

    /**
     * Uses the largest centred square of the texture as the source and stretches it over the cell.
     * For a 1920 by 1080 image, src is 1080, sx is (1920 - 1080) / 2 = 420 and sy is 0.
     */
    private void blitTexture(GuiGraphics g, ResourceLocation loc, int dx, int dy, int dw, int dh, int tw, int th) {
        int src = Math.min(tw, th);
        int sx = Math.max(0, (tw - src) / 2);
        int sy = Math.max(0, (th - src) / 2);
        g.m_280411_(loc, x(dx), y(dy), size(dw), size(dh), sx, sy, src, src, tw, th);
    }

    /**
     * Rows are the photo count divided by three, rounded up, and five rows fit. With 17 photos,
     * rows is (17 + 2) / 3 = 6 and the limit is 1; with 15 or fewer it is 0.
     */
    private int maxScroll() {
        int rows = (PhoneGalleryStore.photos(f_96541_).size() + 2) / 3;
        return Math.max(0, rows - 5);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        // This box surrounds the round button at the top right, so it opens the camera even when
        // photos exist.
        if (inside(mouseX, mouseY, 234, 48, 286, 94)) {
            PhoneNavigationState.open(f_96541_, this, new ZPhoneCameraScreen(), PhoneApp.CAMERA);
            return true;
        }

        List<Path> photos = PhoneGalleryStore.photos(f_96541_);
        if (photos.isEmpty() && inside(mouseX, mouseY, 94, 337, 206, 374)) {
            PhoneNavigationState.open(f_96541_, this, new ZPhoneCameraScreen(), PhoneApp.CAMERA);
            return true;
        }
        int cols = 3;
        int cell = 80;
        int gap = 7;
        int startX = 24;
        int startY = 113;
        int first = scrollRow * cols;
        int max = Math.min(photos.size(), first + cols * 5);
        // Repeats drawGrid's arithmetic, so only the cells currently drawn can be hit.
        for (int i = first; i < max; i++) {
            int local = i - first;
            int left = startX + (local % cols) * (cell + gap);
            int top = startY + (local / cols) * (cell + gap);
            if (inside(mouseX, mouseY, left, top, left + cell, top + cell)) {
                if (selection != null) selection.accept(photos.get(i));
                else PhoneNavigationState.open(f_96541_, this, new ZPhonePhotoViewerScreen(photos, i));
                return true;
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // Each wheel step moves one row: negative delta scrolls down, capped by maxScroll(),
        // positive delta scrolls up, floored at 0. Outside the grid area the event is passed on.
        if (inside(mouseX, mouseY, 12, 105, 288, 570) && delta != 0) {
            scrollRow = delta < 0 ? Math.min(maxScroll(), scrollRow + 1) : Math.max(0, scrollRow - 1);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) { PhoneNavigationState.backOrHome(f_96541_); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
