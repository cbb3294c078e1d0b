// Stand-in for Minecraft's ChatComponent: the chat box; it draws nothing.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public class ChatComponent {
    /** render(GuiGraphics, int, int, int) */
    public void m_280165_(GuiGraphics graphics, int tickCount, int mouseX, int mouseY) {
    }
}
