/*
 * Wide lock screen: the left half shows the time, date and an unlock button, and the right half
 * lists up to five notices, with bodies hidden while previews are off. The unlock button, an
 * upward swipe of 55 design units on the canvas, or Space or Enter each call finishLockUnlock. A
 * press starts a swipe, drags are used up while it lasts, and the release decides.
 */
package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.client.gui.PhoneTimeDisplay;
import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

/** Dedicated widescreen lock interface with Duo notifications. */
public final class DuoLockScreen extends AbstractZPhoneScreen {
    /**
     * Screen Y where the current swipe began; it only matters while swiping is true.
     */
    private double swipeY;
    private boolean swiping;

    public DuoLockScreen() {
        super(Component.m_237113_("iPhone Duo Lock"));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        m_280273_(g);
        drawWallpaper(g);
        drawStatusBar(g);
        DuoLayout.Surface s = DuoInterface.layout(f_96543_, f_96544_);
        DuoInterface.text(g, s, "iPhone Duo", 43, 80, 14, 246, DuoInterface.MUTED);
        DuoInterface.text(g, s, PhoneTimeDisplay.time(false), 40, 131, 55, 272, DuoInterface.INK);
        // With in-game time on, the date comes from the day label; otherwise the real date is
        // formatted in the configured locale.
        String date = PhoneSettingsStore.useMinecraftTime() ? PhoneTimeDisplay.dayLabel()
                : LocalDate.now().format(DateTimeFormatter.ofPattern("EEEE, d MMMM", PhoneSettingsStore.locale()));
        DuoInterface.text(g, s, date, 44, 207, 11, 260, DuoInterface.INK);
        DuoInterface.round(g, s, 42, 283, 237, 85, 22, DuoInterface.CARD);
        DuoInterface.text(g, s, DuoInterface.tr("Kilitli", "Locked"), 61, 304, 16, 200, DuoInterface.INK);
        DuoInterface.text(g, s, DuoInterface.tr("Yukarı kaydır veya BOŞLUK", "Swipe up or press SPACE"), 61, 337, 9, 203, DuoInterface.MUTED);
        DuoInterface.text(g, s, DuoInterface.tr("BİLDİRİMLER", "NOTIFICATIONS"), 342, 109, 9, 254, DuoInterface.MUTED);
        DuoInterface.notices(g, s, 342, 139, 5, true);
        // Drawn over the same DuoLayout.UNLOCK rectangle that the click handler tests.
        DuoInterface.round(g, s, 42, 493, 237, 63, 23, 0xB697AED7);
        DuoInterface.text(g, s, DuoInterface.tr("Kilidi aç  ↑", "Unlock  ↑"), 72, 516, 13, 182, DuoInterface.INK);
        drawFrame(g);
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        // The base screen handles the click first; only clicks it does not use reach the unlock
        // and swipe logic.
        if (super.m_6375_(mx, my, button)) {
            return true;
        }
        if (button == 0) {
            DuoLayout.Surface s = DuoInterface.layout(f_96543_, f_96544_);
            if (s.inside(mx, my, DuoLayout.UNLOCK)) {
                ZPhoneClient.finishLockUnlock();
                return true;
            }
            // Any other left press on the canvas starts a swipe; presses outside the canvas do
            // not.
            if (mx >= s.x(0) && mx <= s.x(DuoLayout.WIDTH) && my >= s.y(0) && my <= s.y(DuoLayout.HEIGHT)) {
                swiping = true;
                swipeY = my;
            }
        }
        // Every click is reported as handled, whatever the button or position.
        return true;
    }

    @Override
    public boolean m_7979_(double mx, double my, int button, double dx, double dy) {
        // While a swipe is active, drags are used here and do not reach the base screen.
        return swiping || super.m_7979_(mx, my, button, dx, dy);
    }

    @Override
    public boolean m_6348_(double mx, double my, int button) {
        if (swiping) {
            swiping = false;
            // Y grows downward, so an upward swipe makes swipeY - my positive. The threshold is 55
            // design units in pixels, about 47 at scale 0.863; shorter swipes end without
            // unlocking.
            if (swipeY - my >= DuoInterface.layout(f_96543_, f_96544_).size(55)) {
                ZPhoneClient.finishLockUnlock();
            }
            return true;
        }
        return super.m_6348_(mx, my, button);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Space and Enter unlock at once; other keys go to the base screen.
        if (key == GLFW.GLFW_KEY_SPACE || key == GLFW.GLFW_KEY_ENTER) {
            ZPhoneClient.finishLockUnlock();
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }
}
