/*
 * Draws the voice-message icons (microphone, play/stop, send arrow, trash) and a waveform out of
 * rounded rectangles and plain fills, and formats durations as minutes and seconds. Every shape is
 * given in the screen's float design coordinates and converted through the screen's x, y and size
 * before it reaches GuiGraphics. pill is the shared primitive most shapes are built from.
 */
package com.syvatro.newphone.client.zphone.gui;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;

final class PhoneVoiceVisuals {
    static final int BLUE = 0xFF0A84FF;
    static final int RED = 0xFFFF453A;
    static final int TEXT = 0xFFF5F5F7;
    static final int SECONDARY = 0xFF98989F;

    private PhoneVoiceVisuals() {
    }

    static void microphone(AbstractZPhoneScreen screen, GuiGraphics graphics, float cx, float cy, float scale, int color) {
        pill(screen, graphics, cx - 3 * scale, cy - 8 * scale, cx + 3 * scale, cy + 3 * scale, 3 * scale, color);
        pill(screen, graphics, cx - 6 * scale, cy - scale, cx - 4.5F * scale, cy + 5 * scale, scale, color);
        pill(screen, graphics, cx + 4.5F * scale, cy - scale, cx + 6 * scale, cy + 5 * scale, scale, color);
        pill(screen, graphics, cx - 4.5F * scale, cy + 4 * scale, cx + 4.5F * scale, cy + 6 * scale, scale, color);
        pill(screen, graphics, cx - scale, cy + 5 * scale, cx + scale, cy + 9 * scale, scale, color);
        pill(screen, graphics, cx - 4 * scale, cy + 8 * scale, cx + 4 * scale, cy + 9.5F * scale, scale, color);
    }

    /**
     * With stop set, a single 8-unit rounded square is drawn; otherwise a right-pointing triangle
     * is built from 13 one-unit-tall rows.
     */
    static void play(AbstractZPhoneScreen screen, GuiGraphics graphics, float cx, float cy, float scale, boolean stop, int color) {
        if (stop) {
            pill(screen, graphics, cx - 4 * scale, cy - 4 * scale, cx + 4 * scale, cy + 4 * scale, scale, color);
            return;
        }
        for (int i = -6; i <= 6; i++) {
            // The row width shrinks linearly toward the top and bottom: i = 0 gives 8.4 units, and
            // i = ±6 gives 0, which Math.max below raises to 1 so the tip rows are never empty.
            float width = (6 - Math.abs(i)) * 1.4F;
            graphics.m_280509_(screen.x(cx - 3 * scale), screen.y(cy + i * scale), screen.x(cx + (-3 + Math.max(1, width)) * scale), screen.y(cy + (i + 1) * scale), color);
        }
    }

    /**
     * Not scaled: the upward arrow is a shaft plus two mirrored diagonal staircases of 2x2 fills
     * that spread out from the top.
     */
    static void send(AbstractZPhoneScreen screen, GuiGraphics graphics, float cx, float cy, int color) {
        pill(screen, graphics, cx - 1, cy - 7, cx + 1, cy + 8, 1, color);
        for (int i = 0; i < 7; i++) {
            graphics.m_280509_(screen.x(cx - i - 1), screen.y(cy - 7 + i), screen.x(cx - i + 1), screen.y(cy - 5 + i), color);
            graphics.m_280509_(screen.x(cx + i - 1), screen.y(cy - 7 + i), screen.x(cx + i + 1), screen.y(cy - 5 + i), color);
        }
    }

    static void trash(AbstractZPhoneScreen screen, GuiGraphics graphics, float cx, float cy, int color) {
        pill(screen, graphics, cx - 5, cy - 3, cx - 3.5F, cy + 7, 1, color);
        pill(screen, graphics, cx + 3.5F, cy - 3, cx + 5, cy + 7, 1, color);
        pill(screen, graphics, cx - 4, cy + 6, cx + 4, cy + 8, 1, color);
        pill(screen, graphics, cx - 7, cy - 6, cx + 7, cy - 4, 1, color);
        pill(screen, graphics, cx - 3, cy - 9, cx + 3, cy - 7, 1, color);
    }

    static void waveform(AbstractZPhoneScreen screen, GuiGraphics graphics, float left, float centerY, float width, float height,
                         float[] samples, float progress, int active, int inactive) {
        // One bar per 4 units of width, capped at 44 and never fewer than 1; width 100 gives 25
        // bars with step 4.
        int count = Math.max(1, Math.min(44, (int) (width / 4)));
        float step = width / count;
        for (int i = 0; i < count; i++) {
            // Samples are resampled by nearest index, and an empty array draws flat bars.
            float value = samples.length == 0 ? 0 : samples[Math.min(samples.length - 1, i * samples.length / count)];
            // Values are capped at 1, and bars are at least 2 units tall, so silence still shows.
            float bar = Math.max(2, Math.min(1, value) * height);
            // Negative progress marks every bar active; otherwise with 25 bars and progress 0.5,
            // bars 0 to 12 are active, since 12/25 = 0.48.
            int color = progress < 0 || (float) i / count < progress ? active : inactive;
            pill(screen, graphics, left + i * step, centerY - bar / 2, left + i * step + Math.max(1.5F, step * 0.44F), centerY + bar / 2, 1.1F, color);
        }
    }

    static void pill(AbstractZPhoneScreen screen, GuiGraphics graphics, float l, float t, float r, float b, float radius, int color) {
        screen.drawRoundedRect(graphics, screen.x(l), screen.y(t), screen.x(r), screen.y(b), Math.max(1, screen.size(radius)), color);
    }

    static String time(long millis) {
        // Negative input shows as 0:00; 125000 ms gives "2:05", and minutes do not roll over into
        // hours.
        long seconds = Math.max(0, millis) / 1000L;
        return String.format(Locale.ROOT, "%d:%02d", seconds / 60L, seconds % 60L);
    }
}
