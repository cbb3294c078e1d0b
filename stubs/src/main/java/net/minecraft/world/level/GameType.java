// Stand-in for Minecraft's GameType: a player's game mode, with its id and name.
package net.minecraft.world.level;

import java.util.Locale;

import javax.annotation.Nullable;

public enum GameType {
    SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR;

    /** getName() */
    public String m_46405_() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** byName(String, GameType) */
    @Nullable
    public static GameType m_46402_(String name, @Nullable GameType fallback) {
        for (GameType t : values()) if (t.m_46405_().equals(name)) return t;
        return fallback;
    }
}
