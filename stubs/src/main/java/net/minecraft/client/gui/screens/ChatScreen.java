// Stand-in for Minecraft's ChatScreen: the chat input line, starting with its initial text. Typed characters go into
// it; Enter sends it (a line starting with '/' as the player's command, any other as chat) and closes the screen.
// It does not pause the game.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    private final String initial;
    /** input */
    protected EditBox f_95573_;

    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
        this.initial = initial;
    }

    @Override
    protected void m_7856_() {
        f_95573_ = new EditBox(f_96547_, 4, f_96544_ - 12, f_96543_ - 4, 12, Component.m_237115_("chat.editBox"));
        f_95573_.m_94199_(256);
        f_95573_.m_94144_(initial);
        m_7787_(f_95573_);
        m_264313_(f_95573_);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 257 || keyCode == 335) {
            send(f_95573_.m_94155_().trim());
            f_96541_.m_91152_(null);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /** handleChatInput: a line that is not empty goes to the server. */
    private void send(String message) {
        if (message.isEmpty()) return;
        if (message.startsWith("/")) f_96541_.f_91074_.f_108617_.m_246623_(message.substring(1));
        else f_96541_.f_91074_.f_108617_.m_246175_(message);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
