// Stand-in for Forge's IItemDecorator: draws extra decoration over an item in a slot (nothing is drawn here).
package net.minecraftforge.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.item.ItemStack;

public interface IItemDecorator {
    /** Returns true when it changed render state that must be reset. */
    boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset);
}
