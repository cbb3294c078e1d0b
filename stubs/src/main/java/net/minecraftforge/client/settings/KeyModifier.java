// Stand-in for Forge's KeyModifier: the modifier keys of a key mapping; active while the client start holds one of
// its keys. No modifier is active while none is held, and always for a mapping used in game (so a click counts while
// the sneak key is held).
package net.minecraftforge.client.settings;

import com.mojang.blaze3d.platform.InputConstants;

public enum KeyModifier {
    CONTROL(341, 345), SHIFT(340, 344), ALT(342, 346), NONE;

    private final int[] codes;

    KeyModifier(int... codes) {
        this.codes = codes;
    }

    /** Whether the key is this modifier's own key. */
    public boolean matches(InputConstants.Key key) {
        if (key.m_84868_() != InputConstants.Type.KEYSYM) return false;
        for (int c : codes) if (c == key.m_84873_()) return true;
        return false;
    }

    public boolean isActive(IKeyConflictContext context) {
        if (this == NONE) {
            if (context != KeyConflictContext.GUI) return true;
            for (KeyModifier m : values()) if (m != NONE && m.isActive(context)) return false;
            return true;
        }
        for (int c : codes) if (InputConstants.m_84830_(0L, c)) return true;
        return false;
    }
}
