/*
 * Shows a photo full screen in one of two modes. In gallery mode it browses a list of files by
 * index, with a date, previous and next arrows and a Wallpaper button. In shared mode it shows one
 * photo by id, and tapping the photo or the back arrow closes it. shared() picks the mode from
 * whether the id is non-blank, and the render, click and key methods all branch on it. The click
 * rectangles repeat the design coordinates of the drawn buttons, so moving a button means changing
 * both places.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/** Native instant photo preview with wallpaper and gallery controls. */
public final class ZPhonePhotoViewerScreen extends AbstractZPhoneScreen {
    /**
     * Immutable snapshot of the gallery files. It is empty when null was passed or in shared mode.
     */
    private final List<Path> photos;
    /**
     * Kept as an empty string rather than null so shared() can call isBlank() without a null
     * check.
     */
    private final String sharedPhotoId;
    /**
     * Only set in shared mode. When it is null, back() falls back to the phone's own navigation
     * history.
     */
    private final Screen returnScreen;
    /**
     * Position in photos. It is clamped once at construction, and the arrows only move it while it
     * stays inside the list.
     */
    private int index;

    /** Opens a gallery-backed viewer. */
    public ZPhonePhotoViewerScreen(List<Path> photos, int startIndex) {
        super(Component.m_237113_(PhoneSettingsStore.text("Fotoğraf", "Photo")));
        // List.copyOf rejects null elements, so a list holding a null throws here instead of
        // failing later while drawing.
        this.photos = photos == null ? List.of() : List.copyOf(photos);
        this.sharedPhotoId = "";
        this.returnScreen = null;
        // Clamps startIndex into 0..size-1. With 3 photos, 7 becomes 2 and -4 becomes 0. With an
        // empty list the upper bound is max(0, -1) = 0, so the index is 0.
        this.index = Math.max(0, Math.min(Math.max(0, this.photos.size() - 1), startIndex));
    }

    /** Opens a social photo id and returns directly to its origin. */
    public ZPhonePhotoViewerScreen(String sharedPhotoId, Screen returnScreen) {
        super(Component.m_237113_(PhoneSettingsStore.text("Fotoğraf", "Photo")));
        this.photos = List.of();
        this.sharedPhotoId = sharedPhotoId == null ? "" : sharedPhotoId;
        this.returnScreen = returnScreen;
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        drawRoundedRect(graphics, x(3), y(8), x(297), y(606), size(22), 0xFF030405);
        drawStatusBar(graphics);
        PhoneModernText.drawColored(graphics, "‹", x(22), y(52), size(22), 0xFF62A9FF);
        String title = shared() || photos.isEmpty() ? PhoneSettingsStore.text("Fotoğraf", "Photo")
                : (index + 1) + PhoneSettingsStore.text(" / ", " of ") + photos.size();
        PhoneModernText.drawCenteredColored(graphics, title, x(150), y(57), size(9), 0xFFFFFFFF);
        drawPhoto(graphics);
        drawBottom(graphics);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    private void drawPhoto(GuiGraphics graphics) {
        int left = x(13), top = y(99), right = x(287), bottom = y(466);
        graphics.m_280509_(left, top, right, bottom, 0xFF090A0C);
        ResourceLocation texture = null;
        // These placeholders are only read after a texture is found, and by then they hold its
        // real size.
        int textureWidth = 1, textureHeight = 1;
        if (shared()) {
            PhonePhotoStore.PhotoTexture loaded =
                    PhonePhotoStore.textureFor(this.f_96541_, sharedPhotoId);
            if (loaded != null) {
                texture = loaded.location();
                textureWidth = loaded.width();
                textureHeight = loaded.height();
            }
        } else if (!photos.isEmpty()) {
            PhoneGalleryStore.GalleryTexture loaded =
                    PhoneGalleryStore.textureFor(this.f_96541_, currentPhoto());
            if (loaded != null) {
                texture = loaded.location();
                textureWidth = loaded.width();
                textureHeight = loaded.height();
            }
        }
        if (texture == null) {
            PhoneModernText.drawCenteredColored(graphics,
                    PhoneSettingsStore.text("Fotoğraf kullanılamıyor", "Photo unavailable"),
                    x(150), y(270), size(9), 0xFF8B949F);
            return;
        }
        int boxWidth = right - left, boxHeight = bottom - top;
        // Fits the whole image inside the box. For a 274×367 box and a 1920×1080 texture, scale =
        // min(0.1427, 0.3398) = 0.1427, giving 274×154, centred (367-154)/2 = 106 units below the
        // top.
        float scale = Math.min(boxWidth / (float) textureWidth, boxHeight / (float) textureHeight);
        // The floor of 1 keeps a very thin image from collapsing to zero pixels.
        int width = Math.max(1, Math.round(textureWidth * scale));
        int height = Math.max(1, Math.round(textureHeight * scale));
        int photoLeft = left + (boxWidth - width) / 2, photoTop = top + (boxHeight - height) / 2;
        // Uses the full texture as the source region and passes the texture size as the sheet
        // size, so the whole image is scaled into width×height.
        graphics.m_280411_(texture, photoLeft, photoTop, width, height, 0, 0,
                textureWidth, textureHeight, textureWidth, textureHeight);
    }

    private void drawBottom(GuiGraphics graphics) {
        if (shared()) {
            PhoneModernText.drawCenteredColoredFitted(graphics, PhoneSettingsStore.text(
                    "Kapatmak için fotoğrafa veya geri düğmesine dokun", "Tap photo or back to close"),
                    x(150), y(500), size(7), size(258), 0xFF8B949F);
            return;
        }
        if (photos.isEmpty()) return;
        String date = "";
        // The date comes from the file's last-modified time in the system time zone. Any failure,
        // such as a deleted file, leaves the label blank.
        try {
            date = dateFormatter().format(Instant.ofEpochMilli(
                    Files.getLastModifiedTime(currentPhoto()).toMillis()).atZone(ZoneId.systemDefault()));
        } catch (Exception ignored) {}
        PhoneModernText.drawCenteredColored(graphics, date, x(150), y(487), size(7), 0xFF8B949F);
        drawRoundedRect(graphics, x(27), y(519), x(82), y(555), size(15), 0xFF171D25);
        // The arrow is greyed out on the first photo, matching the index > 0 guard in the click
        // and key handlers.
        PhoneModernText.drawCenteredColored(graphics, "‹", x(54), y(523), size(20), index > 0 ? 0xFFFFFFFF : 0xFF4A515A);
        drawRoundedRect(graphics, x(91), y(519), x(209), y(555), size(12), PhoneSettingsStore.accentColor());
        PhoneModernText.drawCenteredColoredFitted(graphics, PhoneSettingsStore.text(
                "Duvar Kağıdı", "Wallpaper"), x(150), y(530), size(7), size(102), 0xFFFFFFFF);
        drawRoundedRect(graphics, x(218), y(519), x(273), y(555), size(15), 0xFF171D25);
        PhoneModernText.drawCenteredColored(graphics, "›", x(245), y(523), size(20), index + 1 < photos.size() ? 0xFFFFFFFF : 0xFF4A515A);
    }

    private boolean shared() { return !sharedPhotoId.isBlank(); }

    /**
     * Returns null only for an empty list. The callers check for an empty list or for null before
     * using the path.
     */
    private Path currentPhoto() { return photos.isEmpty() ? null : photos.get(index); }

    private DateTimeFormatter dateFormatter() {
        // The month abbreviation follows the locale chosen in the phone settings.
        return DateTimeFormatter.ofPattern("d MMM yyyy • HH:mm", PhoneSettingsStore.locale());
    }

    private void back() {
        // In shared mode with a known origin, it returns directly to that screen instead of the
        // navigation history.
        if (shared() && returnScreen != null && this.f_96541_ != null) this.f_96541_.m_91152_(returnScreen);
        else PhoneNavigationState.backOrHome(this.f_96541_);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button is handled here. Other buttons go to the default handling.
        if (button != 0) return super.m_6375_(mouseX, mouseY, button);
        if (inside(mouseX, mouseY, 15, 45, 58, 82)) { back(); return true; }
        // In shared mode the whole photo box acts as a close button, as the hint text says.
        if (shared() && inside(mouseX, mouseY, 13, 99, 287, 466)) { back(); return true; }
        // Shared mode has no arrows or wallpaper button, so it stops before their hit tests.
        if (shared()) return super.m_6375_(mouseX, mouseY, button);
        if (inside(mouseX, mouseY, 27, 519, 82, 555) && index > 0) { index--; return true; }
        if (inside(mouseX, mouseY, 91, 519, 209, 555) && currentPhoto() != null) {
            // Passes this screen as the parent so returning from the wallpaper screen comes back
            // to the same photo.
            PhoneNavigationState.open(this.f_96541_, this, new ZPhoneWallpaperScreen(currentPhoto()));
            return true;
        }
        if (inside(mouseX, mouseY, 218, 519, 273, 555) && index + 1 < photos.size()) { index++; return true; }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key codes 263 and 262 step the index down and up in gallery mode only, within bounds.
        // Key code 256 closes the viewer in either mode.
        if (!shared() && keyCode == 263 && index > 0) { index--; return true; }
        if (!shared() && keyCode == 262 && index + 1 < photos.size()) { index++; return true; }
        if (keyCode == 256) { back(); return true; }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

}
