// Stand-in for Minecraft's DeathScreen: opened while the local player is dead; its Respawn button asks the server to
// respawn the player, and the screen closes once the player is alive again. Escape does not close it. Nothing is drawn.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen() {
        super(Component.m_237115_("deathScreen.title"));
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("deathScreen.respawn"), b -> {
            f_96541_.f_91074_.m_7583_();
            b.f_93623_ = false;
        }).m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 72, 200, 20).m_253136_());
    }

    @Override
    public void m_86600_() {
        if (f_96541_.f_91074_ != null && !f_96541_.f_91074_.m_21224_()) f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
