// Stand-in for AE2's Tooltips: builds tooltip lines from texts and numbers.
package appeng.core.localization;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * Builds gray tooltip text and light-purple numbers, and joins components without adding a style
 * of its own.
 */
public final class Tooltips {
    private static final Style NORMAL_TOOLTIP_TEXT = Style.f_131099_.m_131140_(ChatFormatting.GRAY);
    public static final Style NUMBER_TEXT = Style.f_131099_.m_131140_(ChatFormatting.LIGHT_PURPLE);

    private Tooltips() {
    }

    public static Component of(GuiText text, Object... args) {
        return text.text(args).m_130948_(NORMAL_TOOLTIP_TEXT);
    }

    public static Component of(Component... components) {
        MutableComponent out = Component.m_237119_();
        for (Component c : components) out.m_7220_(c);
        return out;
    }

    public static Component of(String text) {
        return Component.m_237113_(text).m_130948_(NORMAL_TOOLTIP_TEXT);
    }

    public static Component ofUnformattedNumber(long number) {
        return Component.m_237113_(String.valueOf(number)).m_130948_(NUMBER_TEXT);
    }
}
