/*
 * Placeholder shown for the YouTube app. It draws a dark panel, a red circle holding a white play
 * triangle, and text saying MCEF is needed and optional, in Turkish or English through
 * PhoneSettingsStore. Its only input of its own is the back button on a left click; any other
 * click goes to the parent.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class ZPhoneYouTubeUnavailableScreen extends AbstractZPhoneScreen {
    public ZPhoneYouTubeUnavailableScreen() {
        super(Component.m_237113_("YouTube"));
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        m_280273_(graphics);
        graphics.m_280509_(x(3.0f), y(40.0f), x(297.0f), y(606.0f), 0xFF090B10);
        drawStatusBar(graphics);
        drawBackButton(graphics, PhoneSettingsStore.text("Geri", "Back"));
        fillCircle(graphics, x(150.0f), y(215.0f), size(52.0f), 0xFFFF0033);
        // Play triangle drawn one pixel column at a time
        int unit = size(5.0f);
        // With unit 5 the loop covers columns 0 to 35, starting 10 units left of x(150). Half
        // height falls from 17 at column 0 to 1 at the tip, which gives a triangle pointing right.
        for (int column = 0; column <= 7 * unit; column++) {
            int halfHeight = Math.max(1, (7 * unit - column) / 2);
            int px = x(150.0f) - 2 * unit + column;
            graphics.m_280509_(px, y(215.0f) - halfHeight, px + 1, y(215.0f) + halfHeight + 1, 0xFFFFFFFF);
        }
        drawText(graphics, PhoneSettingsStore.text("YouTube için MCEF gerekli", "MCEF is required for YouTube"), 150.0f, 297.0f, 14.0f, 0xFFFFFFFF, true);
        drawText(graphics, PhoneSettingsStore.text("MCEF tamamen opsiyoneldir.", "MCEF is completely optional."), 150.0f, 337.0f, 8.0f, 0xFFB9C3CE, true);
        drawText(graphics, PhoneSettingsStore.text("Kurulmadığında diğer telefon özellikleri çalışmaya devam eder.",
                "All other phone features keep working without it."), 150.0f, 365.0f, 7.0f, 0xFF8793A1, true);
        drawHomeIndicator(graphics);
        drawFrame(graphics);
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (button == 0 && handleBackButton(mouseX, mouseY)) {
            return true;
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
