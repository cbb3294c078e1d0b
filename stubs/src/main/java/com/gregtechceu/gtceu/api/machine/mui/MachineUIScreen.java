// Stand-in for GTCEu's machine UI (the ModularUI screen a machine opens), screen side: a plain container screen of the
// machine's panel: its menu's slots, and the panel's left configurators in a column just left of the image (18 px a
// button, 20 px apart, the first at leftPos - 20, topPos + 4); a left or right click on a button presses it with that
// mouse button. Nothing is drawn.
package com.gregtechceu.gtceu.api.machine.mui;

import java.util.List;

import brachy.modularui.widgets.ButtonWidget;
import brachy.modularui.widgets.layout.Flow;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public class MachineUIScreen extends AbstractContainerScreen<MachineUIMenu> {
    private static final int BUTTON = 18, PITCH = 20;
    private List<Object> leftConfigurators = List.of();

    public MachineUIScreen(MachineUIMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /** Client setup: the screen of GTCEu's machine UI menus. */
    public static void register() {
        MenuScreens.m_96206_(MachineUIMenu.TYPE.get(), MachineUIScreen::new);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        Flow left = new Flow();
        if (f_97732_.getPanel() != null) f_97732_.getPanel().leftConfigurators().accept(left);
        leftConfigurators = left.getChildren();
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        int x = f_97735_ - PITCH;
        for (int i = 0; i < leftConfigurators.size(); i++) {
            int y = f_97736_ + 4 + i * PITCH;
            if (leftConfigurators.get(i) instanceof ButtonWidget<?> widget && mouseX >= x && mouseX < x + BUTTON
                    && mouseY >= y && mouseY < y + BUTTON) {
                return widget.press(button);
            }
        }
        return super.m_6375_(mouseX, mouseY, button);
    }
}
