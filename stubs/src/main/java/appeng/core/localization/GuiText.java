// Stand-in for AE2's GuiText: AE2's GUI texts, as translation keys gui.ae2.<Name>.
package appeng.core.localization;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public enum GuiText {
    BytesUsed,
    Of,
    Types;

    public MutableComponent text(Object... args) {
        return Component.m_237110_("gui.ae2." + name(), args);
    }
}
