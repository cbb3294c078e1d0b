// Stand-in for Minecraft's MenuProvider: something with a title that builds a menu for a player (SRG or Mojang names).
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    /** getDisplayName() */
    default Component m_5446_() {
        return getDisplayName();
    }

    default Component getDisplayName() {
        return Component.m_237119_();
    }

    @Override
    default AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
        return createMenu(containerId, inventory, player);
    }

    default AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return null;
    }
}
