// Stand-in for Minecraft's Renderable: something a screen renders (here: asked to render, drawing nothing).
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

public interface Renderable {
    /** render(GuiGraphics, int, int, float) */
    void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick);
}
