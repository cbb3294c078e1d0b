// Stand-in for Minecraft's ContainerScreen: the screen of the game's generic chest menus (9x1 to 9x6), its image as
// tall as the menu's rows of slots above the player's inventory. Nothing is drawn.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        f_97727_ = 114 + menu.m_39265_() * 18;
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }
}
