/*
 * Draws and drives a phone screen where the player edits their BlockPost profile: avatar, cover
 * photo and bio. The render method paints a fixed stack of panels in design units that screenX,
 * screenY and screenSize scale to the window, and the click handler tests the same rectangles in
 * its own order, so a moved panel must be changed in both places. Shared state is small: target
 * decides whether the gallery picker shows and which image a chosen photo replaces, bioDraft holds
 * the unsaved bio, and statusText with statusUntil show a short confirmation after a save or
 * upload.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.blockpost.PhoneBlockPostStore;
import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.data.PhoneSocialClientData;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneLegacyAppScreen;
import com.syvatro.newphone.client.zphone.gui.ZPhoneCameraScreen;

import java.nio.file.Path;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class PhoneBlockPostProfileEditScreen extends AbstractZPhoneLegacyAppScreen {
    /**
     * Which profile image the gallery picker is choosing for; NONE hides the picker entirely.
     */
    private enum SelectionTarget {
        NONE,
        AVATAR,
        COVER
    }

    private SelectionTarget target = SelectionTarget.NONE;
    private String statusText = "";
    /**
     * Wall-clock time in milliseconds after which drawStatus stops showing statusText.
     */
    private long statusUntil;
    /**
     * Holds the bio as typed, capped at 160 characters by the key handler; it reaches
     * PhoneBlockPostStore only when Save is clicked.
     */
    private final StringBuilder bioDraft = new StringBuilder();
    /**
     * Set by a click inside the bio field and cleared by Save or by a click that gets past all the
     * buttons; typing and backspace edit the draft only while it is true.
     */
    private boolean bioFocused;

    /**
     * Requests a social sync and seeds the draft from the stored bio, so editing starts from the
     * last saved text.
     */
    public PhoneBlockPostProfileEditScreen() {
        super(Component.m_237113_(PhoneSettingsStore.text("BlockPost Profili", "BlockPost Profile")));
        PhoneSocialClientData.requestSync();
        this.bioDraft.append(PhoneBlockPostStore.profileBio());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(graphics);
        drawLegacyAppShell(graphics);
        graphics.m_280509_(this.screenX(104.0F), this.screenY(136.0F), this.screenX(796.0F),
                this.screenY(1490.0F), 0xFF000000);
        drawHeader(graphics);
        drawProfilePreview(graphics);
        drawActionRows(graphics, mouseX, mouseY);
        drawBioEditor(graphics, mouseX, mouseY);
        drawGalleryPicker(graphics, mouseX, mouseY);
        drawStatus(graphics);
        finishLegacyAppShell(graphics);
    }

    private void drawHeader(GuiGraphics graphics) {
        graphics.m_280509_(this.screenX(104.0F), this.screenY(136.0F), this.screenX(796.0F),
                this.screenY(238.0F), 0xFF000000);
        PhoneModernText.drawColored(graphics, "\u2039", this.screenX(144.0F), this.screenY(170.0F),
                this.screenSize(38.0F), 0xFFF1F5F8);
        PhoneModernText.draw(graphics, PhoneSettingsStore.text("Profili düzenle", "Edit profile"),
                this.screenX(204.0F), this.screenY(176.0F), this.screenSize(29.0F));
        PhoneModernText.drawColored(graphics, "X", this.screenX(744.0F), this.screenY(178.0F),
                this.screenSize(22.0F), 0xFFF2F2F2);
        graphics.m_280509_(this.screenX(104.0F), this.screenY(236.0F), this.screenX(796.0F),
                this.screenY(238.0F), 0xFF2F3336);
    }

    /**
     * The cover is drawn first so the black avatar frame, starting at y 402, overlaps the cover's
     * lower edge, which ends at 484.
     */
    private void drawProfilePreview(GuiGraphics graphics) {
        drawCover(graphics, 122, 260, 656, 224);
        graphics.m_280509_(this.screenX(122.0F), this.screenY(480.0F), this.screenX(778.0F),
                this.screenY(484.0F), 0xFF2F3336);
        graphics.m_280509_(this.screenX(142.0F), this.screenY(402.0F), this.screenX(294.0F),
                this.screenY(554.0F), 0xFF000000);
        // When no avatar image can be drawn, the word AVATAR is centred in the frame as a
        // placeholder.
        if (!drawStoredImage(graphics, PhoneBlockPostStore.profileAvatarPath(), 150, 410, 136, 136)) {
            PhoneModernText.drawCenteredColoredFitted(graphics,
                    PhoneSettingsStore.text("AVATAR", "AVATAR"), this.screenX(218.0F), this.screenY(466.0F),
                    this.screenSize(20.0F), this.screenSize(128.0F), 0xFF8EA4BA);
        }
        PhoneModernText.draw(graphics, PhoneSettingsStore.text("BlockPost profili", "BlockPost profile"),
                this.screenX(318.0F), this.screenY(500.0F), this.screenSize(28.0F));
        PhoneModernText.drawColoredFitted(graphics,
                PhoneSettingsStore.text("Avatar ve kapak fotoğrafını değiştir", "Change avatar and cover photo"),
                this.screenX(318.0F), this.screenY(540.0F), this.screenSize(16.0F), this.screenSize(430.0F),
                0xFF71767B);
    }

    private void drawActionRows(GuiGraphics graphics, int mouseX, int mouseY) {
        drawActionButton(graphics, mouseX, mouseY, 132, 590, 440, 666,
                PhoneSettingsStore.text("Galeriden avatar seç", "Choose avatar from gallery"), 0xFF202327);
        drawActionButton(graphics, mouseX, mouseY, 460, 590, 768, 666,
                PhoneSettingsStore.text("Avatar fotoğrafı çek", "Take avatar photo"), 0xFF1D9BF0);
        drawActionButton(graphics, mouseX, mouseY, 132, 684, 440, 760,
                PhoneSettingsStore.text("Galeriden kapak seç", "Choose cover from gallery"), 0xFF202327);
        drawActionButton(graphics, mouseX, mouseY, 460, 684, 768, 760,
                PhoneSettingsStore.text("Kapak fotoğrafı çek", "Take cover photo"), 0xFF1D9BF0);
    }

    /**
     * The label is centred horizontally 24 units below the top and fitted to the button width
     * minus 24; for the first button, (132 + 440) / 2 gives a centre of 286 and a fit width of
     * 284. Hover switches the fill to brighten(color).
     */
    private void drawActionButton(GuiGraphics graphics, int mouseX, int mouseY,
                                  int left, int top, int right, int bottom, String text, int color) {
        boolean hover = inside(mouseX, mouseY, left, top, right, bottom);
        drawRoundedRect(graphics, this.screenX(left), this.screenY(top), this.screenX(right),
                this.screenY(bottom), this.screenSize(16.0F), hover ? brighten(color) : color);
        PhoneModernText.drawCenteredFitted(graphics, text, this.screenX((left + right) / 2), this.screenY(top + 24),
                this.screenSize(17.0F), this.screenSize(right - left - 24));
    }

    private void drawBioEditor(GuiGraphics graphics, int mouseX, int mouseY) {
        graphics.m_280509_(this.screenX(122.0F), this.screenY(782.0F), this.screenX(778.0F),
                this.screenY(900.0F), 0xFF000000);
        PhoneModernText.draw(graphics, PhoneSettingsStore.text("Biyografi", "Bio"),
                this.screenX(144.0F), this.screenY(800.0F), this.screenSize(20.0F));
        boolean hover = inside(mouseX, mouseY, 142, 830, 644, 878);
        drawRoundedRect(graphics, this.screenX(142.0F), this.screenY(830.0F), this.screenX(644.0F),
                this.screenY(878.0F), this.screenSize(16.0F), bioFocused || hover ? 0xFF202327 : 0xFF16181C);
        // Only the last 72 characters are shown, so the newest text stays visible; with 100
        // characters, indices 28 to 99 are drawn, while the counter below still reports the full
        // length against 160.
        String shown = bioDraft.length() > 72 ? bioDraft.substring(bioDraft.length() - 72) : bioDraft.toString();
        PhoneModernText.drawColoredFitted(graphics,
                shown.isBlank() ? PhoneSettingsStore.text("Kendinden bahset...", "Tell people about yourself...") : shown,
                this.screenX(158.0F), this.screenY(844.0F), this.screenSize(16.0F), this.screenSize(468.0F),
                shown.isBlank() ? 0xFF71767B : 0xFFFFFFFF);
        drawRoundedRect(graphics, this.screenX(660.0F), this.screenY(830.0F), this.screenX(758.0F),
                this.screenY(878.0F), this.screenSize(16.0F), 0xFF1D9BF0);
        PhoneModernText.drawCenteredFitted(graphics, PhoneSettingsStore.text("Kaydet", "Save"),
                this.screenX(709.0F), this.screenY(844.0F), this.screenSize(16.0F), this.screenSize(82.0F));
        PhoneModernText.drawColored(graphics, bioDraft.length() + "/160", this.screenX(688.0F),
                this.screenY(886.0F), this.screenSize(12.0F), 0xFF71767B);
    }

    private void drawGalleryPicker(GuiGraphics graphics, int mouseX, int mouseY) {
        // Nothing is drawn unless an avatar or cover choice is pending.
        if (target == SelectionTarget.NONE) return;
        graphics.m_280509_(this.screenX(122.0F), this.screenY(920.0F), this.screenX(778.0F),
                this.screenY(1374.0F), 0xFF000000);
        String title = switch (target) {
            case AVATAR -> PhoneSettingsStore.text("Galeriden avatar seç", "Choose avatar from gallery");
            case COVER -> PhoneSettingsStore.text("Galeriden kapak seç", "Choose cover from gallery");
            default -> PhoneSettingsStore.text("Galeri seçimi", "Gallery selection");
        };
        PhoneModernText.drawColoredFitted(graphics, title, this.screenX(144.0F), this.screenY(942.0F),
                this.screenSize(24.0F), this.screenSize(610.0F), 0xFFF4F4F4);
        PhoneModernText.drawColoredFitted(graphics, PhoneSettingsStore.text("Fotoğraflar", "Photos"),
                this.screenX(144.0F), this.screenY(980.0F), this.screenSize(16.0F), this.screenSize(610.0F), 0xFF71767B);

        // The gallery list is fetched on every frame and again on click; a clicked cell maps to
        // the right photo only if both calls return the photos in the same order.
        java.util.List<Path> photos = PhoneGalleryStore.photos(this.f_96541_);
        if (photos.isEmpty()) {
            PhoneModernText.drawCenteredColored(graphics,
                    PhoneSettingsStore.text("Galeride fotoğraf bulunamadı", "No photos found in gallery"),
                    this.screenX(450.0F), this.screenY(1080.0F), this.screenSize(22.0F), 0xFF8296AA);
            return;
        }
        int cellWidth = 146;
        int cellHeight = 194;
        int startX = 142;
        int startY = 1018;
        // At most eight photos fit, four per row in two rows; any further photos cannot be picked
        // here.
        int shown = Math.min(8, photos.size());
        for (int index = 0; index < shown; index++) {
            // Cells step 154 units across and 210 down, leaving an 8-unit gap beside and a 16-unit
            // gap below each 146 by 194 cell; index 5 lands in column 1, row 1, at left 296 and
            // top 1228.
            int column = index % 4;
            int row = index / 4;
            int left = startX + column * 154;
            int top = startY + row * 210;
            boolean hover = inside(mouseX, mouseY, left, top, left + cellWidth, top + cellHeight);
            drawRoundedRect(graphics, this.screenX(left), this.screenY(top), this.screenX(left + cellWidth),
                    this.screenY(top + cellHeight), this.screenSize(10.0F), hover ? 0xFF202327 : 0xFF101214);
            // The thumbnail is inset 6 units on each side, giving a 134 by 144 image above the
            // Select label at top + 160.
            drawPhoto(graphics, photos.get(index), left + 6, top + 6, cellWidth - 12, 144);
            PhoneModernText.drawCenteredColored(graphics, PhoneSettingsStore.text("Seç", "Select"),
                    this.screenX(left + cellWidth / 2), this.screenY(top + 160), this.screenSize(15.0F),
                    hover ? 0xFFFFFFFF : 0xFF9AB0C5);
        }
    }

    /**
     * Falls back to a dark block with a lighter 54-unit band along its top when the stored cover
     * cannot be drawn.
     */
    private void drawCover(GuiGraphics graphics, int left, int top, int width, int height) {
        if (!drawStoredImage(graphics, PhoneBlockPostStore.profileCoverPath(), left, top, width, height)) {
            graphics.m_280509_(this.screenX(left), this.screenY(top), this.screenX(left + width),
                    this.screenY(top + height), 0xFF242424);
            graphics.m_280509_(this.screenX(left), this.screenY(top), this.screenX(left + width),
                    this.screenY(top + 54), 0xFF333333);
        }
    }

    /**
     * Stretches the whole texture into the target box without keeping its aspect ratio; a null
     * texture or a runtime error leaves the box empty.
     */
    private void drawPhoto(GuiGraphics graphics, Path path, int left, int top, int width, int height) {
        try {
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(this.f_96541_, path);
            if (texture == null) return;
            graphics.m_280411_(texture.location(), this.screenX(left), this.screenY(top),
                    this.screenSize(width), this.screenSize(height), 0.0F, 0.0F,
                    texture.width(), texture.height(), texture.width(), texture.height());
        } catch (RuntimeException ignored) {
        }
    }

    /**
     * Returns false for a null or blank value, a social photo with no texture, a file path that
     * does not exist, or a runtime error, so the caller can draw its placeholder, and true
     * otherwise. A value starting with social: is looked up in PhonePhotoStore with that prefix
     * stripped; any other value is read as a file path.
     */
    private boolean drawStoredImage(GuiGraphics graphics, String pathValue, int left, int top, int width, int height) {
        try {
            if (pathValue == null || pathValue.isBlank()) return false;
            if (pathValue.startsWith("social:")) {
                PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(
                        this.f_96541_, pathValue.substring("social:".length()));
                if (texture == null) return false;
                graphics.m_280411_(texture.location(), this.screenX(left), this.screenY(top),
                        this.screenSize(width), this.screenSize(height), 0.0F, 0.0F,
                        texture.width(), texture.height(), texture.width(), texture.height());
                return true;
            }
            Path path = java.nio.file.Path.of(pathValue);
            if (!java.nio.file.Files.exists(path)) return false;
            drawPhoto(graphics, path, left, top, width, height);
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    /**
     * Stores the chosen photo as a normalized absolute path and passes it to the upload call for
     * the matching target, then closes the picker by resetting target; with target NONE it only
     * closes the picker.
     */
    private void selectPhoto(Path path) {
        String normalized = path.toAbsolutePath().normalize().toString();
        if (target == SelectionTarget.AVATAR) {
            PhoneBlockPostStore.setProfileAvatarPath(normalized);
            PhoneSocialClientData.uploadBlockPostAvatar(normalized);
            showStatus(PhoneSettingsStore.text("Avatar sunucuda güncellendi", "Avatar updated on server"));
        } else if (target == SelectionTarget.COVER) {
            PhoneBlockPostStore.setProfileCoverPath(normalized);
            PhoneSocialClientData.uploadBlockPostCover(normalized);
            showStatus(PhoneSettingsStore.text("Kapak fotoğrafı sunucuda güncellendi", "Cover photo updated on server"));
        }
        target = SelectionTarget.NONE;
    }

    /**
     * Each call replaces any earlier message and restarts its 2300 ms display window.
     */
    private void showStatus(String text) {
        statusText = text == null ? "" : text;
        statusUntil = System.currentTimeMillis() + 2300L;
    }

    private void drawStatus(GuiGraphics graphics) {
        if (statusText.isBlank() || System.currentTimeMillis() > statusUntil) return;
        graphics.m_280509_(this.screenX(236.0F), this.screenY(1320.0F), this.screenX(664.0F),
                this.screenY(1368.0F), 0xE71A3F62);
        PhoneModernText.drawCenteredFitted(graphics, statusText, this.screenX(450.0F), this.screenY(1333.0F),
                this.screenSize(17.0F), this.screenSize(400.0F));
    }

    /**
     * Raises each colour channel by 24, capped at 255, and forces full opacity; 0xFF1D9BF0 becomes
     * 0xFF35B3FF, with blue clamped from 264 to 255.
     */
    private int brighten(int color) {
        int red = Math.min(255, ((color >> 16) & 255) + 24);
        int green = Math.min(255, ((color >> 8) & 255) + 24);
        int blue = Math.min(255, (color & 255) + 24);
        return 0xFF000000 | (red << 16) | (green << 8) | blue;
    }

    /**
     * Takes bounds in design units and converts them, so the mouse position is compared in screen
     * space; all four edges count as inside.
     */
    private boolean inside(double mouseX, double mouseY, int left, int top, int right, int bottom) {
        return mouseX >= this.screenX(left) && mouseX <= this.screenX(right)
                && mouseY >= this.screenY(top) && mouseY <= this.screenY(bottom);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (handleSharedHomeClick(mouseX, mouseY, button)) return true;
        if (button == 0 && handleBridgeIslandClick(mouseX, mouseY)) return true;
        if (handleHomeIndicatorClick(mouseX, mouseY, button)) return true;
        // This box covers the back arrow drawn in the header.
        if (inside(mouseX, mouseY, 122, 154, 190, 238)) {
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }
        if (inside(mouseX, mouseY, 132, 590, 440, 666)) {
            target = SelectionTarget.AVATAR;
            return true;
        }
        // The capture request is recorded in PhoneBlockPostStore before the camera screen opens;
        // this screen keeps no record of it.
        if (inside(mouseX, mouseY, 460, 590, 768, 666)) {
            PhoneBlockPostStore.requestProfileAvatarCameraCapture();
            this.f_96541_.m_91152_(new ZPhoneCameraScreen());
            return true;
        }
        if (inside(mouseX, mouseY, 132, 684, 440, 760)) {
            target = SelectionTarget.COVER;
            return true;
        }
        if (inside(mouseX, mouseY, 460, 684, 768, 760)) {
            PhoneBlockPostStore.requestProfileCoverCameraCapture();
            this.f_96541_.m_91152_(new ZPhoneCameraScreen());
            return true;
        }
        if (inside(mouseX, mouseY, 142, 830, 644, 878)) {
            bioFocused = true;
            return true;
        }
        // Save passes the whole draft to PhoneBlockPostStore, including an empty one, and drops
        // focus.
        if (inside(mouseX, mouseY, 660, 830, 758, 878)) {
            PhoneBlockPostStore.setProfileBio(bioDraft.toString());
            showStatus(PhoneSettingsStore.text("Biyografi sunucuda güncellendi", "Bio updated on server"));
            bioFocused = false;
            return true;
        }
        bioFocused = false;
        if (target != SelectionTarget.NONE) {
            // Rebuilds the same grid as drawGalleryPicker; a hit selects that photo, and a miss
            // falls through to the base screen with the picker still open.
            java.util.List<Path> photos = PhoneGalleryStore.photos(this.f_96541_);
            int shown = Math.min(8, photos.size());
            for (int index = 0; index < shown; index++) {
                int column = index % 4;
                int row = index / 4;
                int left = 142 + column * 154;
                int top = 1018 + row * 210;
                if (inside(mouseX, mouseY, left, top, left + 146, top + 194)) {
                    selectPhoto(photos.get(index));
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        // Adds only characters that SharedConstants allows, and only while fewer than 160 are
        // stored; a char is a single code unit and remaining is at least 1, so exactly one
        // character is appended.
        if (bioFocused && net.minecraft.SharedConstants.m_136188_(codePoint) && bioDraft.length() < 160) {
            String value = Character.toString(codePoint);
            int remaining = 160 - bioDraft.length();
            bioDraft.append(value, 0, Math.min(remaining, value.length()));
            return true;
        }
        return super.m_5534_(codePoint, modifiers);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Key 259 is GLFW backspace: it removes the last character while the bio is focused and is
        // consumed even when the draft is empty.
        if (bioFocused && keyCode == 259) {
            if (!bioDraft.isEmpty()) bioDraft.deleteCharAt(bioDraft.length() - 1);
            return true;
        }
        // Key 256 is GLFW escape and navigates back even while the bio is focused, without saving
        // the draft.
        if (keyCode == 256) {
            PhoneNavigationState.backOrHome(this.f_96541_);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
