// Stand-in for ModularUI's MouseData: a mouse button press with the modifier keys the client holds at the press.
package brachy.modularui.utils;

import net.minecraft.client.gui.screens.Screen;

public record MouseData(int mouseButton, boolean shift, boolean ctrl) {
    public static MouseData create(int mouseButton) {
        return new MouseData(mouseButton, Screen.m_96638_(), Screen.m_96637_());
    }
}
