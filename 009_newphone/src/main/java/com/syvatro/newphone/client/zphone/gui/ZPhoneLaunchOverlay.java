/*
 * Draws the app-open transition over the given bounds, driven by ZPhoneTransitionState's progress.
 * A dark veil fades out, a card in the app's launch colour grows from a small centred square to
 * fill the bounds and then fades, and the app icon shrinks away at the centre. Sizes scale against
 * a 300 by 610 reference so the animation keeps its proportions at other bounds.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.zphone.ZPhoneTransitionState;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

/** Draws the expanding card and icon of the app-open transition. */
final class ZPhoneLaunchOverlay {
    private static final ResourceLocation ICONS =
            new ResourceLocation("newphone", "textures/gui/phone/app_icons.png");
    /**
     * The sheet is 384 / 96 = 4 cells across and down, which is why only indices 0 to 15 are
     * drawn.
     */
    private static final int ICON_TEXTURE_SIZE = 384;
    private static final int ICON_CELL = 96;

    private ZPhoneLaunchOverlay() {}

    static void draw(GuiGraphics graphics, int left, int top, int right, int bottom) {
        if (ZPhoneTransitionState.kind() != ZPhoneTransitionState.Kind.APP_OPEN) return;
        float progress = ZPhoneTransitionState.progress();
        PhoneApp app = ZPhoneTransitionState.launchApp();
        int width = Math.max(1, right - left);
        int height = Math.max(1, bottom - top);
        float scale = Math.min(width / 300.0F, height / 610.0F);
        int centerX = (left + right) / 2;
        int centerY = (top + bottom) / 2;

        // The veil fades over the first 62% of progress. At progress 0.31 the ratio is 0.5,
        // smooth(0.5) is 0.5 and the alpha is round(178 * 0.5) = 89.
        int veilAlpha = Math.round(178F * (1.0F - smooth(Math.min(1.0F, progress / 0.62F))));
        if (veilAlpha > 0) graphics.m_280509_(left, top, right, bottom, veilAlpha << 24);

        // The card reaches the full bounds at 74% of progress, each edge lerping from the centred
        // start square.
        float expand = smooth(Math.min(1.0F, progress / 0.74F));
        int startSize = Math.max(36, Math.round(68F * scale));
        int cardLeft = Math.round(lerp(centerX - startSize / 2.0F, left, expand));
        int cardTop = Math.round(lerp(centerY - startSize / 2.0F, top, expand));
        int cardRight = Math.round(lerp(centerX + startSize / 2.0F, right, expand));
        int cardBottom = Math.round(lerp(centerY + startSize / 2.0F, bottom, expand));
        // Card alpha stays full up to 0.76, then fades over the last 0.24; at 0.88 that gives
        // round(255 * 0.5) = 128.
        int fadeAlpha = progress <= 0.76F ? 255
                : Math.max(0, Math.round(255.0F * (1.0F - smooth((progress - 0.76F) / 0.24F))));
        int baseColor = app == null ? 0xFF397DDB : app.launchColor();
        // Keeps only the base colour's RGB and puts the fade alpha in the top byte.
        int color = (fadeAlpha << 24) | (baseColor & 0x00FFFFFF);
        if (fadeAlpha > 0) {
            int radius = Math.max(2, Math.round(lerp(18F * scale, 22F * scale, expand)));
            roundedRect(graphics, cardLeft, cardTop, cardRight, cardBottom, radius, color);
        }
        if (app == null) return;

        // The icon keeps full size until 0.58 and shrinks to nothing by 1.0; under 3 pixels it is
        // skipped.
        float iconLife = progress < 0.58F ? 1.0F
                : Math.max(0.0F, 1.0F - smooth((progress - 0.58F) / 0.42F));
        int iconSize = Math.round((48.0F + 16.0F * expand) * scale * iconLife);
        if (iconSize < 3) return;
        int iconLeft = centerX - iconSize / 2;
        int iconTop = centerY - iconSize / 2;
        if (MPhoneAppIconRenderer.handles(app)) {
            MPhoneAppIconRenderer.draw(graphics, app, iconLeft, iconTop, iconSize, false);
            return;
        }
        int iconIndex = app.iconIndex();
        if (iconIndex >= 0 && iconIndex < 16) {
            // For index 6, u = 2 * 96 = 192 and v = 1 * 96 = 96.
            int u = (iconIndex % 4) * ICON_CELL;
            int v = (iconIndex / 4) * ICON_CELL;
            graphics.m_280411_(ICONS, iconLeft, iconTop, iconSize, iconSize, u, v,
                    ICON_CELL, ICON_CELL, ICON_TEXTURE_SIZE, ICON_TEXTURE_SIZE);
        }
    }

    /**
     * Clamps to 0..1, then applies 3t² - 2t³ so motion eases in and out.
     */
    private static float smooth(float value) {
        value = Math.max(0.0F, Math.min(1.0F, value));
        return value * value * (3.0F - 2.0F * value);
    }

    private static float lerp(float from, float to, float progress) {
        return from + (to - from) * progress;
    }

    /**
     * Fills two overlapping rectangles forming a cross, then adds one-pixel rows at each corner
     * whose inset follows a circle of the resolved radius, clamped to half the shorter side and at
     * least 1. With radius 4, the outermost row has dy 4 and inset 4, and offset 3 has dy 1 and
     * inset 4 - (int) sqrt(15) = 1.
     */
    private static void roundedRect(GuiGraphics graphics, int left, int top, int right, int bottom,
                                    int radius, int color) {
        if (right <= left || bottom <= top) return;
        int resolved = Math.max(1, Math.min(radius, Math.min((right - left) / 2, (bottom - top) / 2)));
        graphics.m_280509_(left + resolved, top, right - resolved, bottom, color);
        graphics.m_280509_(left, top + resolved, right, bottom - resolved, color);
        for (int offset = 0; offset < resolved; offset++) {
            int dy = resolved - offset;
            int inset = resolved - (int) Math.sqrt(Math.max(0, resolved * resolved - dy * dy));
            graphics.m_280509_(left + inset, top + offset, right - inset, top + offset + 1, color);
            graphics.m_280509_(left + inset, bottom - offset - 1, right - inset, bottom - offset, color);
        }
    }
}
