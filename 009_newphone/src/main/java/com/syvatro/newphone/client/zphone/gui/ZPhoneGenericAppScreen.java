/*
 * Draws a placeholder page for a phone app: a coloured circle with the first letter of the app's
 * name, its display name, two fixed info lines and a back button. A null app falls back to the
 * name MPhone, the letter M and the settings accent colour in place of the app's launch colour.
 */
package com.syvatro.newphone.client.zphone.gui;

import com.syvatro.newphone.client.gui.PhoneApp;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** Generic screen showing an app's initial, name and a short info panel. */
public final class ZPhoneGenericAppScreen extends AbstractZPhoneScreen {
    /**
     * May be null; each use below checks for that.
     */
    private final PhoneApp app;

    public ZPhoneGenericAppScreen(PhoneApp app) {
        super(Component.m_237113_(app == null ? "MPhone" : app.displayName()));
        this.app = app;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partialTick) {
        m_280273_(g);
        drawWallpaper(g);
        drawStatusBar(g);
        drawBackButton(g, PhoneSettingsStore.text("Geri", "Back"));
        int color = app == null ? PhoneSettingsStore.accentColor() : app.launchColor();
        fillCircle(g, x(150), y(220), size(44), color);
        drawText(g, app == null ? "M" : app.name().substring(0, 1), 150, 200, 28, 0xFFFFFFFF, true);
        drawText(g, app == null ? "MPhone" : app.displayName(), 150, 286, 19, 0xFFFFFFFF, true);
        drawRoundedRect(g, x(38), y(329), x(262), y(410), size(18), 0xB215202C);
        drawText(g, PhoneSettingsStore.text("Bu uygulama MPhone'un yardımcı uygulama alanıdır.", "This is an MPhone utility app slot."), 150, 349, 7, 0xFFC7D0DB, true);
        drawText(g, PhoneSettingsStore.text("Sunucu ekonomisine veya harici servise bağlı değildir.", "It has no external service dependency."), 150, 379, 6, 0xFF9DAABA, true);
        drawHomeIndicator(g);
        drawFrame(g);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // Only a button 0 press on the back button is consumed here.
        if (button == 0 && handleBackButton(mx, my)) return true;
        return super.m_6375_(mx, my, button);
    }
}
