/*
 * Screen shown while the Duo opening or closing animation plays. The constructor starts
 * DuoAnimation in the direction given by whether a next screen was supplied. Each tick polls the
 * animation and, once it is done, shows the next screen or none. Every mouse and key input is
 * consumed meanwhile, and the static close starts the closing transition from anywhere.
 */
package com.syvatro.newphone.client.duo;

import com.syvatro.newphone.client.settings.PhoneSettingsStore;
import com.syvatro.newphone.client.zphone.PhoneNavigationState;
import com.syvatro.newphone.client.zphone.ZPhoneClient;
import com.syvatro.newphone.client.zphone.ZPhoneHeldModelState;
import com.syvatro.newphone.client.zphone.gui.AbstractZPhoneScreen;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Plays the opening or closing animation and switches screens once it is done. */
public final class DuoTransitionScreen extends AbstractZPhoneScreen {
    private final Supplier<Screen> next;
    private final boolean closing;

    public DuoTransitionScreen(Supplier<Screen> next) {
        super(Component.m_237113_("iPhone Duo"));
        this.next = next;
        // A null supplier marks a closing transition.
        closing = next == null;
        if (closing) DuoAnimation.close(); else DuoAnimation.open();
        // With animations off, the animation is finished at once, so the first tick switches
        // screens.
        if (!PhoneSettingsStore.animationsEnabled()) DuoAnimation.finish();
    }

    public static void close(Minecraft mc) {
        // A close while a closing transition is already showing is ignored, so the closing
        // animation is not restarted.
        if (mc != null && !(mc.f_91080_ instanceof DuoTransitionScreen t && t.closing)) {
            ZPhoneClient.markPhoneClosed();
            PhoneNavigationState.clear();
            mc.m_91152_(new DuoTransitionScreen(null));
        }
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Each time this screen is set up, a closing transition marks the phone closed again.
        if (closing) ZPhoneClient.markPhoneClosed();
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        // The screen stays until the animation reports done; the check runs every tick.
        if (DuoAnimation.done()) {
            if (closing) {
                PhoneNavigationState.clear();
                ZPhoneHeldModelState.turnOffHeldPhone();
                f_96541_.m_91152_(null);
            } else {
                PhoneNavigationState.clear();
                // The target screen is built only now, after the animation has ended.
                f_96541_.m_91152_(next.get());
            }
        }
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
        // Only the background is drawn here.
        m_280273_(g);
    }

    /**
     * Returning true consumes the input, so nothing reaches the game while the transition plays.
     */
    @Override public boolean m_6375_(double x, double y, int b) { return true; }
    @Override public boolean m_7979_(double x, double y, int b, double dx, double dy) { return true; }
    @Override public boolean m_6348_(double x, double y, int b) { return true; }
    @Override public boolean m_5534_(char c, int modifiers) { return true; }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Key 256 is GLFW's Escape, which goes through the same close path as other close
        // requests.
        if (key == 256) this.m_7379_();
        return true;
    }

    /**
     * A closing transition ignores close requests, so it stays until its own tick ends it.
     */
    @Override
    public void m_7379_() {
        // Closing during the opening animation starts the closing animation instead of leaving at once.
        if (!closing) {
            ZPhoneClient.markPhoneClosed();
            PhoneNavigationState.clear();
            f_96541_.m_91152_(new DuoTransitionScreen(null));
        }
    }
}
