// Stand-in for Minecraft's CreativeModeInventoryScreen: the creative inventory screen (nothing drawn).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreativeModeInventoryScreen extends Screen {
    public CreativeModeInventoryScreen() {
        super(Component.m_237119_());
    }
}
