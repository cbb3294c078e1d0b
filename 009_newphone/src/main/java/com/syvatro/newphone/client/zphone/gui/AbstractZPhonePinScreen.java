/*
 * Shared four-digit PIN entry screen; subclasses supply the heading, the subtitle and what happens
 * with a finished PIN. Digits come from the on-screen keypad or from the number and keypad keys,
 * and all of them go through appendDigit, which calls onPinComplete on the fourth digit. The
 * buffer is not cleared after completion, so a subclass calls clearPin to allow another attempt.
 * showStatus shows a timed message below the keypad.
 */
package com.syvatro.newphone.client.zphone.gui;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractZPhonePinScreen extends AbstractZPhoneScreen {
    /**
     * Each row is {value, center x, center y} in layout units. A value of -2 is the close key and
     * -1 is backspace.
     */
    private static final int[][] KEYS = {
            {1, 88, 280}, {2, 150, 280}, {3, 212, 280},
            {4, 88, 352}, {5, 150, 352}, {6, 212, 352},
            {7, 88, 424}, {8, 150, 424}, {9, 212, 424},
            {-2, 88, 496}, {0, 150, 496}, {-1, 212, 496}
    };

    /**
     * Digits entered so far, never more than four because appendDigit stops there.
     */
    private final StringBuilder pin = new StringBuilder(4);
    private String status = "";
    private long statusUntil;

    protected AbstractZPhonePinScreen(Component title) {
        super(title);
    }

    protected abstract String heading();

    protected abstract String subtitle();

    protected abstract void onPinComplete(String pin);

    protected final void clearPin() {
        pin.setLength(0);
    }

    protected final void showStatus(String message, long durationMs) {
        status = message == null ? "" : message;
        // A message is shown for at least 250 ms. A null message becomes empty and is then not
        // drawn.
        statusUntil = System.currentTimeMillis() + Math.max(250L, durationMs);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        drawWallpaper(graphics);
        drawStatusBar(graphics);

        drawText(graphics, heading(), 150, 92, 18, 0xFFFFFFFF, true);
        drawText(graphics, subtitle(), 150, 124, 8, 0xFFD8E1EC, true);

        // Draws one slot per PIN digit, 32 units apart. Filled slots show a dot and empty ones a
        // small plus.
        for (int i = 0; i < 4; i++) {
            int cx = 104 + i * 32;
            fillCircle(graphics, x(cx), y(176), size(7), 0x26FFFFFF);
            fillCircle(graphics, x(cx), y(176), size(6), 0xFF34506D);
            if (i < pin.length()) {
                fillCircle(graphics, x(cx), y(176), size(4), 0xFFFFFFFF);
            } else {
                graphics.m_280509_(x(cx) - size(4), y(176) - size(1), x(cx) + size(4), y(176) + size(1), 0x90E7EEF8);
                graphics.m_280509_(x(cx) - size(1), y(176) - size(4), x(cx) + size(1), y(176) + size(4), 0x90E7EEF8);
            }
        }

        for (int[] key : KEYS) {
            int value = key[0];
            int cx = key[1];
            int cy = key[2];
            // Hover uses radius 26 while clicks use 29, so a click just outside the highlighted
            // ring still counts.
            boolean hover = insideCircle(mouseX, mouseY, cx, cy, 26);
            fillCircle(graphics, x(cx), y(cy), size(27), 0x18000000);
            fillCircle(graphics, x(cx), y(cy), size(26), hover ? 0x95A9C4E5 : 0x72A1BCD8);
            fillCircle(graphics, x(cx), y(cy), size(24), hover ? 0xFF335174 : 0xFF2B4664);
            String label = value >= 0 ? Integer.toString(value) : value == -2 ? "×" : "⌫";
            // The backspace glyph is drawn smaller and 2 units lower than the other labels.
            drawText(graphics, label, cx, cy - (value == -1 ? 8 : 10), value == -1 ? 14 : 17, 0xFFFFFFFF, true);
        }

        // An expired message stays in the field but is no longer drawn.
        if (!status.isBlank() && System.currentTimeMillis() <= statusUntil) {
            drawRoundedRect(graphics, x(54), y(552), x(246), y(578), size(12), 0xB91A2430);
            drawText(graphics, status, 150, 560, 7, 0xFFFFFFFF, true);
        }

        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only button 0 reaches the keypad. Other buttons and clicks that miss every key go to the
        // parent.
        if (button == 0) {
            for (int[] key : KEYS) {
                if (insideCircle(mouseX, mouseY, key[1], key[2], 29)) {
                    handleKey(key[0]);
                    return true;
                }
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // GLFW key codes: 48-57 digits, 320-329 keypad digits.
        if (keyCode >= 48 && keyCode <= 57) {
            appendDigit(keyCode - 48);
            return true;
        }
        if (keyCode >= 320 && keyCode <= 329) {
            appendDigit(keyCode - 320);
            return true;
        }
        // Backspace and delete.
        if (keyCode == 259 || keyCode == 261) {
            backspace();
            return true;
        }
        // Escape.
        if (keyCode == 256) {
            m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    private void handleKey(int value) {
        if (value == -2) {
            m_7379_();
        } else if (value == -1) {
            backspace();
        } else {
            appendDigit(value);
        }
    }

    private void appendDigit(int digit) {
        if (pin.length() >= 4) {
            return;
        }
        pin.append((char) ('0' + digit));
        // Called once each time the PIN fills. Further digits are ignored until clearPin or
        // backspace shortens it.
        if (pin.length() == 4) {
            onPinComplete(pin.toString());
        }
    }

    private void backspace() {
        if (pin.length() > 0) {
            pin.deleteCharAt(pin.length() - 1);
        }
    }

    private boolean insideCircle(double mx, double my, float cx, float cy, float radius) {
        // The center and radius are converted from layout units first, so the squared distance is
        // compared in screen pixels.
        double dx = mx - x(cx);
        double dy = my - y(cy);
        double r = size(radius);
        return dx * dx + dy * dy <= r * r;
    }
}
