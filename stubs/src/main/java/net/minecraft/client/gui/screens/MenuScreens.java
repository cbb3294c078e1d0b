// Stand-in for Minecraft's MenuScreens: the table from menu type to screen constructor, holding the game's own screens
// for its generic chest menus and its merchant menu. When the server opens a menu for the local player, the client
// builds its side of the menu (from the extra data, as Forge does) and opens the registered screen for it; with no
// screen registered for the type, nothing opens.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.MenuAccess;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.inventory.MenuType;

public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        m_96206_(MenuType.f_39957_, ContainerScreen::new);
        m_96206_(MenuType.f_39958_, ContainerScreen::new);
        m_96206_(MenuType.f_39959_, ContainerScreen::new);
        m_96206_(MenuType.f_39962_, ContainerScreen::new);
        m_96206_(MenuType.f_39975_, MerchantScreen::new);
    }

    /** register(MenuType, ScreenConstructor) */
    public static <M extends AbstractContainerMenu, U extends Screen & MenuAccess<M>> void m_96206_(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory) {
        if (SCREENS.put(type, factory) != null) throw new IllegalStateException("Duplicate registration for " + type);
    }

    /** Opens the client's side of a menu the server opened (the open-screen packet's work). */
    @SuppressWarnings("unchecked")
    public static <T extends AbstractContainerMenu> void openScreen(MenuType<T> type, Minecraft minecraft, int containerId,
            Component title, FriendlyByteBuf extraData) {
        ScreenConstructor<T, ?> factory = (ScreenConstructor<T, ?>) SCREENS.get(type);
        if (factory == null) return;
        Inventory inventory = minecraft.f_91074_.m_150109_();
        T menu = type.create(containerId, inventory, extraData);
        Screen screen = factory.m_96214_(menu, inventory, title);
        minecraft.f_91074_.f_36096_ = ((MenuAccess<?>) screen).m_6262_();
        // the server's menu sends its data slots here (slots are mirrored by the local player each tick); as the game's
        // container-data packet writes each value as a short, the client gets the low 16 bits, sign-extended
        ServerPlayer sp = minecraft.serverPlayer();
        if (sp != null && sp.f_36096_.f_38840_ == containerId) sp.f_36096_.m_150416_(new ContainerSynchronizer() {
            @Override
            public void m_142589_(AbstractContainerMenu from, NonNullList<ItemStack> items, ItemStack carried, int[] data) {
                for (int i = 0; i < data.length; i++) menu.m_7511_(i, (short) data[i]);
            }

            @Override
            public void m_142074_(AbstractContainerMenu from, int slot, ItemStack stack) {
            }

            @Override
            public void m_142529_(AbstractContainerMenu from, ItemStack stack) {
            }

            @Override
            public void m_142145_(AbstractContainerMenu from, int id, int value) {
                menu.m_7511_(id, (short) value);
            }
        });
        minecraft.m_91152_(screen);
    }

    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen & MenuAccess<T>> {
        /** create(T, Inventory, Component) */
        U m_96214_(T menu, Inventory inventory, Component title);
    }
}
