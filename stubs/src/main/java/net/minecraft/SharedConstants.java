// Stand-in for Minecraft's SharedConstants: the game version (1.20.1, data version 3465) and the chat character rule.
package net.minecraft;

public final class SharedConstants {
    private static final WorldVersion VERSION = () -> new net.minecraft.world.level.storage.DataVersion(3465);

    private SharedConstants() {
    }

    /** isAllowedChatCharacter(char) */
    public static boolean m_136188_(char c) {
        return c != 167 && c >= ' ' && c != 127;
    }

    /** getCurrentVersion() */
    public static WorldVersion m_183709_() {
        return VERSION;
    }
}
