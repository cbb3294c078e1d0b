// Stand-in for Minecraft's ChatScreen: the chat input screen with its initial text.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class ChatScreen extends Screen {
    public ChatScreen(String initial) {
        super(Component.m_237115_("chat_screen.title"));
    }
}
