// Stand-in for BFCR's TextFormatter: text to a chat component (colour codes are not parsed here).
package com.jeremiahbl.bfcrmod;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;

public final class TextFormatter {
    private TextFormatter() {
    }

    public static MutableComponent stringToFormattedText(String text) {
        return Component.m_237113_(text);
    }
}
