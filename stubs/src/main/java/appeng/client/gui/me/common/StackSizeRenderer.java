// Stand-in for AE2's StackSizeRenderer: draws the amount label on ME slots (nothing is drawn here).
package appeng.client.gui.me.common;

import net.minecraft.client.gui.Font;

import org.joml.Matrix4f;

public class StackSizeRenderer {
    public static void renderSizeLabel(Matrix4f matrix, Font fontRenderer, float xPos, float yPos, String text, boolean largeFonts) {
    }
}
