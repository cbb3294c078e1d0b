// Stand-in for Minecraft's KeyboardHandler: the clipboard (kept in memory) and key input. The client start feeds key
// presses, releases and typed characters: with a screen open they go to it (with Forge's ScreenEvent before them),
// otherwise Escape opens the pause menu and the key mappings bound to the key go down or up and count a click, as in
// the game; Forge's InputEvent.Key follows each key.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.common.MinecraftForge;

public class KeyboardHandler {
    private final Minecraft minecraft;
    private String clipboard = "";

    public KeyboardHandler(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** keyPress(long, int, int, int, int): action 1 presses, 2 repeats, 0 releases. */
    public void m_90893_(long window, int key, int scanCode, int action, int modifiers) {
        if (key != -1) InputConstants.setHeld(key, action != 0);
        Screen screen = minecraft.f_91080_;
        if (screen != null) {
            if (action != 0 && !MinecraftForge.EVENT_BUS.post(new ScreenEvent.KeyPressed.Pre(screen, key, scanCode, modifiers))) {
                screen.m_7933_(key, scanCode, modifiers);
            } else if (action == 0) {
                screen.m_7920_(key, scanCode, modifiers);
            }
        } else {
            InputConstants.Key k = InputConstants.m_84827_(key, scanCode);
            if (action == 0) {
                KeyMapping.m_90837_(k, false);
            } else if (key == 256) {
                minecraft.m_91152_(new PauseScreen(true));
            } else {
                KeyMapping.m_90837_(k, true);
                KeyMapping.m_90835_(k);
            }
        }
        MinecraftForge.EVENT_BUS.post(new InputEvent.Key(key, scanCode, action, modifiers));
    }

    /** charTyped(long, int, int) */
    public void m_90889_(long window, int codePoint, int modifiers) {
        Screen screen = minecraft.f_91080_;
        if (screen == null) return;
        for (char c : Character.toChars(codePoint)) {
            if (!MinecraftForge.EVENT_BUS.post(new ScreenEvent.CharacterTyped.Pre(screen, c, modifiers))) screen.m_5534_(c, modifiers);
        }
    }

    /** getClipboard() */
    public String m_90876_() {
        return clipboard;
    }

    /** setClipboard(String) */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
    }
}
