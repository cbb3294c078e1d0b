// Stand-in for Minecraft's AbstractButton: a widget pressed by a left click, Enter or Space.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class AbstractButton extends AbstractWidget {
    public AbstractButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    /** onPress() */
    public abstract void m_5691_();

    @Override
    public void m_5716_(double mouseX, double mouseY) {
        m_5691_();
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!f_93623_ || !f_93624_ || keyCode != 257 && keyCode != 32 && keyCode != 335) return false;
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null) m_7435_(mc.m_91106_());
        m_5691_();
        return true;
    }

    /**
     * Draws nothing in this stub; Minecraft draws the button's background and message.
     */
    @Override
    protected void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }
}
