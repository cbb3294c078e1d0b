/*
 * Draws one texture over a screen rectangle after working out which centred source region to
 * sample. Empty rectangles, null arguments and non-positive texture sizes are guarded before any
 * division. The whole result is a single draw call that scales the chosen region onto the target.
 */
package com.syvatro.newphone.client.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/**
 * Renders a wallpaper like CSS {@code background-size: cover}: the source region is cropped to the target's aspect
 * ratio and centred, so the image fills the area without distortion.
 */
public final class PhoneWallpaperRenderer {
    private PhoneWallpaperRenderer() {
    }

    public static void blitCover(
            GuiGraphics graphics,
            ResourceLocation texture,
            int startX,
            int startY,
            int endX,
            int endY,
            int textureWidth,
            int textureHeight
    ) {
        if (graphics == null || texture == null || endX <= startX || endY <= startY) {
            return;
        }

        // Clamping the texture size to at least 1 keeps the ratio division from dividing by zero.
        int safeTextureWidth = Math.max(1, textureWidth);
        int safeTextureHeight = Math.max(1, textureHeight);
        int targetWidth = endX - startX;
        int targetHeight = endY - startY;

        float textureRatio = (float) safeTextureWidth / safeTextureHeight;
        float targetRatio = (float) targetWidth / targetHeight;

        int regionX = 0;
        int regionY = 0;
        int regionWidth = safeTextureWidth;
        int regionHeight = safeTextureHeight;

        // A texture relatively wider than the target keeps its full height and is trimmed evenly
        // left and right.
        if (textureRatio > targetRatio) {
            regionWidth = Math.max(1, Math.round(safeTextureHeight * targetRatio));
            regionX = Math.max(0, (safeTextureWidth - regionWidth) / 2);
        } else if (textureRatio < targetRatio) {
            regionHeight = Math.max(1, Math.round(safeTextureWidth / targetRatio));
            regionY = Math.max(0, (safeTextureHeight - regionHeight) / 2);
        }

        // The full texture size is passed as the sheet size, so the region values are in texels.
        graphics.m_280411_(
                texture,
                startX,
                startY,
                targetWidth,
                targetHeight,
                regionX,
                regionY,
                regionWidth,
                regionHeight,
                safeTextureWidth,
                safeTextureHeight
        );
    }
}
