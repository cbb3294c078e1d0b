// Stand-in for Minecraft's LanguageManager: the selected language code (en_us unless set).
package net.minecraft.client.resources.language;

public class LanguageManager {
    private String currentCode;

    public LanguageManager(String currentCode) {
        this.currentCode = currentCode;
    }

    /** getSelected() */
    public String m_264236_() {
        return currentCode;
    }

}
