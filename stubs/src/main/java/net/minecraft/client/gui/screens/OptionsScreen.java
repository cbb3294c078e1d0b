// Stand-in for Minecraft's OptionsScreen: the options menu, holding here its Controls button (opens the controls
// screen) and Done (back to the screen it was opened from, as Escape does). Nothing is drawn.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.controls.ControlsScreen;
import net.minecraft.network.chat.Component;

public class OptionsScreen extends Screen {
    private final Screen lastScreen;
    private final Options options;

    public OptionsScreen(Screen lastScreen, Options options) {
        super(Component.m_237115_("options.title"));
        this.lastScreen = lastScreen;
        this.options = options;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237115_("options.controls"), b -> f_96541_.m_91152_(new ControlsScreen(this, options)))
                .m_252987_(f_96543_ / 2 - 75, f_96544_ / 6 + 24, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_()).m_252987_(f_96543_ / 2 - 100, f_96544_ / 6 + 168, 200, 20).m_253136_());
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(lastScreen);
    }
}
