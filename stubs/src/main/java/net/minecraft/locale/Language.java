// Stand-in for Minecraft's Language: the loaded translation table; none is loaded until the host injects one, so keys render as themselves.
package net.minecraft.locale;

public abstract class Language {
    private static volatile Language instance = new Language() {
        @Override
        public String m_6834_(String key) {
            return key;
        }

        @Override
        public boolean m_6722_(String key) {
            return false;
        }
    };

    /** getInstance */
    public static Language m_128107_() {
        return instance;
    }

    /** inject */
    public static void m_128114_(Language language) {
        instance = language;
    }

    /** getOrDefault: the translation, or the key itself */
    public abstract String m_6834_(String key);

    /** has */
    public abstract boolean m_6722_(String key);
}
