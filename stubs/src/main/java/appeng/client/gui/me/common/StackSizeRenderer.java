// Stand-in for AE2's StackSizeRenderer: hands the amount label of an ME slot, right-aligned at the given x, to the font
// (which draws nothing).
package appeng.client.gui.me.common;

import com.mojang.blaze3d.vertex.Tesselator;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;

import org.joml.Matrix4f;

public class StackSizeRenderer {
    public static void renderSizeLabel(Matrix4f matrix, Font fontRenderer, float xPos, float yPos, String text, boolean largeFonts) {
        fontRenderer.m_272078_(text, xPos - fontRenderer.m_92895_(text), yPos, 0xFFFFFF, true, matrix,
                MultiBufferSource.m_109898_(Tesselator.m_85913_().m_85915_()), Font.DisplayMode.NORMAL, 0, 0xF000F0, false);
    }
}
