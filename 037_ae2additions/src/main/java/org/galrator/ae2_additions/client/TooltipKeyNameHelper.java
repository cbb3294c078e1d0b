/*
 * Builds bracketed, gold display components for the three mod key names, using "?" for any mapping
 * that has not been registered yet.
 */
package org.galrator.ae2_additions.client;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;

public class TooltipKeyNameHelper {
    private TooltipKeyNameHelper() {
    }
    public static Component getShowRealStorageKeyName() {
        return bracketedKey(KeyMappings.SHOW_REAL_STORAGE != null
                ? KeyMappings.SHOW_REAL_STORAGE.m_90863_()
                : Component.m_237113_("?"));
    }
    public static Component getStripNbtModeKeyName() {
        return bracketedKey(KeyMappings.STRIP_NBT_MODE != null
                ? KeyMappings.STRIP_NBT_MODE.m_90863_()
                : Component.m_237113_("?"));
    }
    public static Component getTerminalPickKeyName() {
        return bracketedKey(KeyMappings.TERMINAL_PICK != null
                ? KeyMappings.TERMINAL_PICK.m_90863_()
                : Component.m_237113_("?"));
    }
    /**
     * The "[" part, the key name and the "]" part each get ChatFormatting.GOLD, so a name Z reads
     * as a gold [Z]. The name is styled through its m_6881_ result.
     */
    private static Component bracketedKey(Component keyName) {
        return Component.m_237113_("[")
                .m_130940_(net.minecraft.ChatFormatting.GOLD)
                .m_7220_(keyName.m_6881_().m_130940_(net.minecraft.ChatFormatting.GOLD))
                .m_7220_(Component.m_237113_("]").m_130940_(net.minecraft.ChatFormatting.GOLD));
    }
}
