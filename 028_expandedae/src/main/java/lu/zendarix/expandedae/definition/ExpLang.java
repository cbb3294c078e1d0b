/*
 * Maps each tooltip constant to its translation key and turns it into a translatable chat
 * component.
 */
package lu.zendarix.expandedae.definition;

import net.minecraft.network.chat.Component;

public enum ExpLang {
    GUI_TOOLTIPS_MODIFY_PATTERNS_GT("gui.expandedae.tooltips.modify_patterns_gt"),
    GUI_TOOLTIPS_MODIFY_PATTERNS_HINT_GT("gui.expandedae.tooltips.modify_patterns_hint_gt");

    private final String key;

    ExpLang(String key) {
        this.key = key;
    }

    public Component text() {
        // A new component on each call; the text is looked up by key when shown.
        return Component.m_237115_(key);
    }
}
