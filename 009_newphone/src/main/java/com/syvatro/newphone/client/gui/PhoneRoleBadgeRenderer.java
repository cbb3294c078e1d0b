/*
 * Draws a player name and, for the role values "AD" or "PL" (case-insensitive), a coloured
 * pill-shaped label after it. `drawNameAndBadge` draws the name through `PhoneModernText`, derives
 * the badge size and gap from the text scale, and places the badge at the measured end of the
 * name. `drawBadge` sizes padding from the badge height and draws a rounded background under white
 * text. `drawRoundedRect` fills the shape one pixel row at a time. Any other role value draws no
 * badge.
 */
package com.syvatro.newphone.client.gui;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;

import net.minecraft.client.gui.GuiGraphics;

public final class PhoneRoleBadgeRenderer {
    private PhoneRoleBadgeRenderer() {
    }

    public static void drawNameAndBadge(GuiGraphics graphics, String name, String roleBadge, int x, int y, int scale, int color) {
        // A null or blank name becomes the localized fallback, and the width is measured on that
        // fallback so the badge still lands right after the visible text.
        String safeName = name != null && !name.isBlank() ? name : PhoneSettingsStore.text("Oyuncu", "Player");
        PhoneModernText.drawColored(graphics, safeName, x, y, scale, color);
        if (!isSupportedBadge(roleBadge)) {
            return;
        }

        // Worked example: scale 9 gives round(6.12)=6, raised to the minimum of 7. That puts
        // `badgeY` at y+1 and the gap at max(3, 3)=3.
        int badgeHeight = Math.max(7, Math.round(scale * 0.68F));
        int badgeY = y + Math.max(0, (scale - badgeHeight) / 2);
        int gap = Math.max(3, scale / 3);
        drawBadge(graphics, roleBadge, x + PhoneModernText.width(safeName, scale) + gap, badgeY, badgeHeight);
    }

    public static void drawBadge(GuiGraphics graphics, String roleBadge, int x, int y, int scale) {
        if (!isSupportedBadge(roleBadge)) {
            return;
        }

        // A case-insensitive match is normalized to an uppercase label; "AD" gets a red background
        // and "PL" a blue one.
        String text = "AD".equalsIgnoreCase(roleBadge) ? "AD" : "PL";
        int background = "AD".equals(text) ? 0xFFE33B45 : 0xFF2678D8;
        // With height 8: paddingX=max(3, 2)=3 and paddingY=max(1, 1)=1. The rectangle then runs
        // from y-1 to y+9, one pixel above and below the text.
        int height = Math.max(8, scale);
        int paddingX = Math.max(3, height / 3);
        int paddingY = Math.max(1, height / 7);
        int width = PhoneModernText.width(text, height) + paddingX * 2;
        int bottom = y + height + paddingY * 2;

        drawRoundedRect(graphics, x, y - paddingY, x + width, bottom - paddingY, Math.max(3, height / 3), background);
        PhoneModernText.drawColored(graphics, text, x + paddingX, y, height, 0xFFFFFFFF);
    }

    private static boolean isSupportedBadge(String roleBadge) {
        return "AD".equalsIgnoreCase(roleBadge) || "PL".equalsIgnoreCase(roleBadge);
    }

    private static void drawRoundedRect(GuiGraphics graphics, int startX, int startY, int endX, int endY, int radius, int color) {
        // The radius is clamped to half the smaller side and kept at least 1, so corners never
        // overlap on small badges.
        int r = Math.max(1, Math.min(radius, Math.min((endX - startX) / 2, (endY - startY) / 2)));
        for (int py = startY; py < endY; py += 1) {
            int inset = 0;
            // On a top row, `dy` is the distance from the corner circle's centre row, and the
            // inset is how far the circle edge lies from the side. With r=3: the first row gives
            // dy=3 and an inset of 3, and the next two rows give dy=2 and dy=1, each with an inset
            // of 1.
            if (py < startY + r) {
                int dy = startY + r - py;
                inset = r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            } else if (py >= endY - r) {
                // Mirrors the top rows: the last row (endY-1) gets dy=r and therefore the full
                // inset r.
                int dy = py - (endY - r - 1);
                inset = r - (int) Math.sqrt(Math.max(0, r * r - dy * dy));
            }

            // Each row is a one-pixel-high fill, narrowed by the inset on both sides.
            graphics.m_280509_(startX + inset, py, endX - inset, py + 1, color);
        }
    }
}
