/*
 * Draws a single-colour glyph from a 256-pixel sheet split into 64-pixel cells. The caller's ARGB
 * colour becomes a shader tint with blending on, and the tint is reset after the draw.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

final class MPhoneUiGlyphRenderer {
    private static final int CELL_SIZE = 64;
    private static final int TEXTURE_SIZE = 256;
    private static final ResourceLocation TEXTURE = new ResourceLocation("newphone", "textures/gui/phone/ui_glyphs.png");

    private MPhoneUiGlyphRenderer() {
    }

    static void draw(GuiGraphics graphics, Glyph glyph, int x1, int y1, int icon, int color) {
        draw(graphics, glyph, x1, y1, icon, icon, color);
    }

    /**
     * Each channel is unpacked from ARGB into 0 to 1, so 0x80FFFFFF gives alpha 128/255.
     */
    static void draw(GuiGraphics graphics, Glyph glyph, int x1, int y1, int width, int height, int color) {
        float alpha = (color >>> 24 & 255) / 255.0F;
        float red = (color >>> 16 & 255) / 255.0F;
        float green = (color >>> 8 & 255) / 255.0F;
        float blue = (color & 255) / 255.0F;
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShaderColor(red, green, blue, alpha);
        try {
            // The glyph sheet is a 4x4 grid of cells
            graphics.m_280411_(
                    TEXTURE,
                    x1,
                    y1,
                    width,
                    height,
                    (glyph.index % 4) * CELL_SIZE,
                    (glyph.index / 4) * CELL_SIZE,
                    CELL_SIZE,
                    CELL_SIZE,
                    TEXTURE_SIZE,
                    TEXTURE_SIZE
            );
        } finally {
            // Runs even if the draw throws, so later draws are not left tinted.
            RenderSystem.setShaderColor(1.0F, 1.0F, 1.0F, 1.0F);
        }
    }

    enum Glyph {
        AIRPLANE(0),
        WIFI(1),
        WIFI_OFF(2),
        BLUETOOTH(3),
        SOUND(4),
        SOUND_OFF(5),
        MOON(6),
        SUN(7),
        BELL(8),
        SIGNAL(9),
        SIGNAL_OFF(10),
        BATTERY(11),
        PREVIOUS(12),
        PLAY(13),
        PAUSE(14),
        NEXT(15);

        /**
         * Position of the glyph's cell on the sheet, from 0 to 15.
         */
        private final int index;

        Glyph(int index) {
            this.index = index;
        }
    }
}
