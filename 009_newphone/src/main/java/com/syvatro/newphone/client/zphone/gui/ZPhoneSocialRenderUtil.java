/*
 * Static drawing helpers shared by the social screens. drawImage reads a "social:" prefix as a
 * shared photo id and any other string as a gallery file path. It returns false when nothing was
 * drawn, and drawAvatar uses that to fall back to a player head. The wrap helpers measure lines
 * with PhoneModernText. Their widths and sizes are scaled by the current screen when it is a phone
 * screen. drawWrapped caps the line count, and compactNumber shortens counters.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.data.PhonePhotoStore;
import com.syvatro.newphone.client.gui.PhoneGalleryStore;
import com.syvatro.newphone.client.gui.PhoneModernText;
import com.syvatro.newphone.client.gui.PhonePlayerHeadRenderer;

import java.nio.file.Path;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;

/** Shared lightweight text/image helpers for native social applications. */
final class ZPhoneSocialRenderUtil {
    private ZPhoneSocialRenderUtil() {}

    static boolean drawImage(GuiGraphics g, Minecraft minecraft, String pathValue,
                             int left, int top, int width, int height) {
        // Missing input is reported as "not drawn" so callers can choose a fallback.
        if (minecraft == null || pathValue == null || pathValue.isBlank()) return false;
        if (pathValue.startsWith("social:")) {
            PhonePhotoStore.PhotoTexture texture = PhonePhotoStore.textureFor(
                    minecraft, pathValue.substring("social:".length()));
            if (texture == null) return false;
            // The image is stretched to the exact width and height given, with no aspect-ratio
            // fitting.
            g.m_280411_(texture.location(), left, top, width, height,
                    0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            return true;
        }
        try {
            PhoneGalleryStore.GalleryTexture texture = PhoneGalleryStore.textureFor(
                    minecraft, Path.of(pathValue));
            if (texture == null) return false;
            g.m_280411_(texture.location(), left, top, width, height,
                    0, 0, texture.width(), texture.height(), texture.width(), texture.height());
            return true;
        } catch (RuntimeException ignored) {
            return false;
        }
    }

    static void drawAvatar(GuiGraphics g, Minecraft minecraft, String uuid,
                           String socialPhoto, int left, int top, int size) {
        if (!drawImage(g, minecraft, socialPhoto, left, top, size, size)) {
            PhonePlayerHeadRenderer.draw(g, uuid, left, top, size);
        }
    }

    static List<String> wrap(String text, int maxChars) {
        String safe = text == null ? "" : text.strip();
        if (safe.isEmpty()) return List.of();
        // Reads the screen currently open on the client, not the caller's screen.
        Screen screen = Minecraft.m_91087_().f_91080_;
        // Falls back to the unscaled size 8 when the open screen is not a phone screen.
        int textSize = screen instanceof AbstractZPhoneScreen phone ? phone.size(8) : 8;
        return wrap(safe, maxChars, approximateWidth(maxChars), textSize);
    }

    static List<String> wrap(String text, int maxChars, int maximumWidth, int textSize) {
        String safe = text == null ? "" : text.strip();
        return safe.isEmpty() ? List.of()
                : PhoneModernText.wrap(safe, textSize, maximumWidth);
    }

    private static int approximateWidth(int maxChars) {
        Screen screen = Minecraft.m_91087_().f_91080_;
        // Allows about six design units per character. For example, maxChars 20 gives 120 units,
        // and 0 or a negative value gives 6.
        int designWidth = Math.max(1, maxChars) * 6;
        return screen instanceof AbstractZPhoneScreen phone ? phone.size(designWidth) : designWidth;
    }

    static void drawWrapped(GuiGraphics g, String text, int left, int top,
                            int textSize, int color, int maxChars, int maxLines, int lineHeight) {
        List<String> lines = wrap(text, maxChars, approximateWidth(maxChars), textSize);
        // Draws at most maxLines rows. A row that does not fit is dropped instead of drawn below
        // the area.
        int count = Math.min(maxLines, lines.size());
        for (int row = 0; row < count; row++) {
            String line = lines.get(row);
            // Marks the cut on the last row by replacing its final character with "…". For
            // example, with maxLines 2 and four wrapped lines, row two ends in "…". Rows of two
            // characters or fewer are left unchanged.
            if (row == count - 1 && lines.size() > maxLines && line.length() > 2) {
                line = line.substring(0, line.length() - 1) + "…";
            }
            PhoneModernText.drawColored(g, line, left, top + row * lineHeight, textSize, color);
        }
    }

    static String compactNumber(int value) {
        // Shows one decimal with a period in any locale. For example, 1_500_000 gives "1.5M",
        // 12_345 gives "12.3K" and 999 gives "999".
        if (value >= 1_000_000) return String.format(Locale.ROOT, "%.1fM", value / 1_000_000.0);
        if (value >= 1_000) return String.format(Locale.ROOT, "%.1fK", value / 1_000.0);
        // Negative values are shown as "0".
        return Integer.toString(Math.max(0, value));
    }

}
