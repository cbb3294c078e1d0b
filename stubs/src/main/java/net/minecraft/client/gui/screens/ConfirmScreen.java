// Stand-in for Minecraft's ConfirmScreen: a yes/no screen whose two buttons call back with the answer.
package net.minecraft.client.gui.screens;

import it.unimi.dsi.fastutil.booleans.BooleanConsumer;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

public class ConfirmScreen extends Screen {
    private final BooleanConsumer callback;
    private final Component yes;
    private final Component no;

    public ConfirmScreen(BooleanConsumer callback, Component title, Component message, Component yes, Component no) {
        super(title);
        // The message argument is dropped here, whereas Minecraft's ConfirmScreen keeps it and
        // shows it above the buttons.
        this.callback = callback;
        this.yes = yes;
        this.no = no;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(yes, b -> callback.accept(true)).m_252987_(f_96543_ / 2 - 155, f_96544_ / 6 + 96, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(no, b -> callback.accept(false)).m_252987_(f_96543_ / 2 + 5, f_96544_ / 6 + 96, 150, 20).m_253136_());
    }

    @Override
    public boolean m_6913_() {
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == 256) {
            callback.accept(false);
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }
}
