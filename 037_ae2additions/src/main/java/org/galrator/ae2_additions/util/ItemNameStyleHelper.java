/*
 * Pairs each name quality with a translation key and gives a name component a per-quality style.
 * `style` picks the constant that matches the quality and passes it, along with `false`, into the
 * style callback of the result of `m_6881_`.
 */
package org.galrator.ae2_additions.util;

import net.minecraft.network.chat.Component;

public class ItemNameStyleHelper {

    public enum NameQuality {
        CREATIVE("tooltip.ae2_additions.quality.creative"),
        ULTIMATE("tooltip.ae2_additions.quality.ultimate");

        private final String translationKey;

        NameQuality(String translationKey) {
            this.translationKey = translationKey;
        }

        public String getTranslationKey() {
            return translationKey;
        }
    }

    private static final int CREATIVE_RED = 0xFF5555;
    private static final int ULTIMATE_PURPLE = 0xB56CFF;

    private ItemNameStyleHelper() {
    }

    /**
     * The switch expression has no default branch, so adding a quality without a case here makes
     * compilation fail.
     */
    public static Component style(Component baseName, NameQuality quality) {
        return switch (quality) {
            case CREATIVE -> baseName.m_6881_().m_130938_(style ->
                    style.m_178520_(CREATIVE_RED).m_131155_(false));
            case ULTIMATE -> baseName.m_6881_().m_130938_(style ->
                    style.m_178520_(ULTIMATE_PURPLE).m_131155_(false));
        };
    }
}
