// Stand-in for Minecraft's KeyBindsScreen: the controls screen with the key binds list. Clicking a bind's button
// selects it; the next key (Escape unbinds) or mouse button becomes its key.
package net.minecraft.client.gui.screens.controls;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Options;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsSubScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class KeyBindsScreen extends OptionsSubScreen {
    /** selectedKey */
    public KeyMapping f_193975_;
    private KeyBindsList keyBindsList;

    public KeyBindsScreen(Screen lastScreen, Options options) {
        super(lastScreen, options, Component.m_237115_("controls.keybinds.title"));
    }

    @Override
    protected void m_7856_() {
        keyBindsList = new KeyBindsList(this, f_96541_);
        m_7787_(keyBindsList);
        // The game's screen also adds a Reset All button to the left of Done; this stub adds only
        // the list and Done.
        m_142416_(Button.m_253074_(Component.m_237115_("gui.done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 155 + 160, f_96544_ - 29, 150, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        keyBindsList.m_88315_(graphics, mouseX, mouseY, partialTick);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    Options options() {
        return f_96282_;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (f_193975_ == null) return super.m_6375_(mouseX, mouseY, button);
        bind(InputConstants.Type.MOUSE.m_84895_(button));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (f_193975_ == null) return super.m_7933_(keyCode, scanCode, modifiers);
        bind(keyCode == 256 ? InputConstants.f_84822_ : InputConstants.m_84827_(keyCode, scanCode));
        return true;
    }

    private void bind(InputConstants.Key key) {
        f_193975_.m_90848_(key);
        f_193975_ = null;
        f_96282_.m_92169_();
        keyBindsList.m_269130_();
    }
}
