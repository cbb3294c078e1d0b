// Stand-in for Minecraft's PauseScreen: the pause menu with its buttons (back to game, the menu rows, quit); the
// back button closes it, Options opens the options screen. Nothing is drawn.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class PauseScreen extends Screen {
    private final boolean showPauseMenu;

    public PauseScreen(boolean showPauseMenu) {
        super(Component.m_237115_(showPauseMenu ? "menu.game" : "menu.paused"));
        this.showPauseMenu = showPauseMenu;
    }

    @Override
    protected void m_7856_() {
        if (!showPauseMenu) return;
        int x = f_96543_ / 2 - 102;
        int y = f_96544_ / 4 + 8;
        m_142416_(Button.m_253074_(Component.m_237115_("menu.returnToGame"), b -> f_96541_.m_91152_(null)).m_252987_(x, y, 204, 20).m_253136_());
        String[][] rows = {{"gui.advancements", "gui.stats"}, {"menu.sendFeedback", "menu.reportBugs"}, {"menu.options", "menu.shareToLan"}};
        for (int i = 0; i < rows.length; i++) {
            for (int j = 0; j < 2; j++) {
                Button.OnPress press = rows[i][j].equals("menu.options") ? b -> f_96541_.m_91152_(new OptionsScreen(this, f_96541_.f_91066_)) : b -> { };
                m_142416_(Button.m_253074_(Component.m_237115_(rows[i][j]), press).m_252987_(x + j * 106, y + 24 * (i + 1), 98, 20).m_253136_());
            }
        }
        m_142416_(Button.m_253074_(Component.m_237115_("menu.returnToMenu"), b -> f_96541_.m_91152_(null)).m_252987_(x, y + 96, 204, 20).m_253136_());
    }
}
