// Stand-in for Minecraft's ControlsScreen: the controls menu, holding here its Key Binds button (opens the key binds
// screen) and Done (back to the screen it was opened from, as Escape does). Nothing is drawn.
package net.minecraft.client.gui.screens.controls;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsSubScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class ControlsScreen extends OptionsSubScreen {
    public ControlsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.m_237115_("controls.title"));
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("controls.keybinds"), b -> f_96541_.m_91152_(new KeyBindsScreen(this, f_96282_)))
                .m_252987_(f_96543_ / 2 - 75, f_96544_ / 6 + 24, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_()).m_252987_(f_96543_ / 2 - 100, f_96544_ / 6 + 168, 200, 20).m_253136_());
    }
}
