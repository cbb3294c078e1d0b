// Stand-in for Minecraft's KeyBindsList: one row per key mapping (sorted by category and name), each with a button
// that selects the mapping for rebinding and shows its key.
package net.minecraft.client.gui.screens.controls;

import java.util.Arrays;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;

/**
 * Unlike the game's list, which also adds a heading row for each category and a reset button on
 * each key's row, this stub holds only one change button per mapping.
 */
public class KeyBindsList extends AbstractSelectionList<KeyBindsList.KeyEntry> {
    public KeyBindsList(KeyBindsScreen screen, Minecraft minecraft) {
        super(minecraft, screen.f_96543_ + 45, screen.f_96544_, 20, screen.f_96544_ - 32, 20);
        KeyMapping[] mappings = screen.options().f_92059_.clone();
        Arrays.sort(mappings);
        for (KeyMapping mapping : mappings) m_7085_(new KeyEntry(screen, mapping));
    }

    /** resetMappingAndUpdateButtons() */
    public void m_269130_() {
        KeyMapping.m_90854_();
        for (KeyEntry entry : m_6702_()) entry.changeButton.m_93666_(entry.key.m_90863_());
    }

    public static class KeyEntry extends AbstractSelectionList.Entry<KeyEntry> {
        private final KeyMapping key;
        private final Button changeButton;

        KeyEntry(KeyBindsScreen screen, KeyMapping key) {
            this.key = key;
            this.changeButton = Button.m_253074_(key.m_90863_(), b -> screen.f_193975_ = key).m_252987_(0, 0, 75, 20).m_253136_();
        }

        @Override
        public void m_6311_(GuiGraphics graphics, int index, int top, int left, int width, int height, int mouseX,
                int mouseY, boolean hovering, float partialTick) {
            changeButton.m_264152_(left + 105, top);
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            return changeButton.m_6375_(mouseX, mouseY, button);
        }
    }
}
