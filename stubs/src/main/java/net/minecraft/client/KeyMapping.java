// Stand-in for Minecraft's KeyMapping (with Forge's additions): a named key bind with its key, modifier, conflict
// context and category. The client start feeds presses through set/click; consumeClick and isDown report them.
package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.mojang.blaze3d.platform.InputConstants;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.IKeyConflictContext;
import net.minecraftforge.client.settings.KeyConflictContext;
import net.minecraftforge.client.settings.KeyModifier;

public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, List<KeyMapping>> MAP = new LinkedHashMap<>();
    private final String name;
    private final String category;
    private final IKeyConflictContext conflictContext;
    private InputConstants.Key key;
    private KeyModifier modifier = KeyModifier.NONE;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int code, String category) {
        this(name, KeyConflictContext.UNIVERSAL, type, code, category);
    }

    public KeyMapping(String name, IKeyConflictContext context, InputConstants.Type type, int code, String category) {
        this.name = name;
        this.category = category;
        this.conflictContext = context;
        this.key = type.m_84895_(code);
        synchronized (ALL) {
            ALL.put(name, this);
            MAP.computeIfAbsent(key, k -> new ArrayList<>()).add(this);
        }
    }

    /** click(Key): counts a press on every active mapping bound to the key. */
    public static void m_90835_(InputConstants.Key key) {
        for (KeyMapping m : bound(key)) if (m.isActiveAndMatches(key)) m.clickCount++;
    }

    /** set(Key, boolean): a key goes down or up; mappings bound to it follow (a release reaches all of them). */
    public static void m_90837_(InputConstants.Key key, boolean down) {
        for (KeyMapping m : bound(key)) if (!down || m.isActiveAndMatches(key)) m.m_7249_(down);
    }

    /** releaseAll() */
    public static void m_90830_() {
        synchronized (ALL) {
            for (KeyMapping m : ALL.values()) m.m_7249_(false);
        }
    }

    /** resetMapping(): rebuilds the key table after keys changed. */
    public static void m_90854_() {
        synchronized (ALL) {
            MAP.clear();
            for (KeyMapping m : ALL.values()) MAP.computeIfAbsent(m.key, k -> new ArrayList<>()).add(m);
        }
    }

    private static List<KeyMapping> bound(InputConstants.Key key) {
        synchronized (ALL) {
            return new ArrayList<>(MAP.getOrDefault(key, List.of()));
        }
    }

    /** consumeClick() */
    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    /** isDown() */
    public boolean m_90857_() {
        return isDown && conflictContext.isActive() && modifierActive();
    }

    /** setDown(boolean) */
    public void m_7249_(boolean down) {
        isDown = down;
    }

    /** matches(int keyCode, int scanCode) */
    public boolean m_90832_(int keyCode, int scanCode) {
        return keyCode == InputConstants.f_84822_.m_84873_()
                ? key.m_84868_() == InputConstants.Type.SCANCODE && key.m_84873_() == scanCode
                : key.m_84868_() == InputConstants.Type.KEYSYM && key.m_84873_() == keyCode;
    }

    /** getName() */
    public String m_90860_() {
        return name;
    }

    /** getCategory() */
    public String m_90858_() {
        return category;
    }

    /** getTranslatedKeyMessage(): the key's name (after the modifier's, if any). */
    public Component m_90863_() {
        return modifier == KeyModifier.NONE ? Component.m_237115_(key.m_84874_())
                : Component.m_237110_("%s + %s", Component.m_237115_("forge.controlsgui." + modifier.name().toLowerCase()),
                        Component.m_237115_(key.m_84874_()));
    }

    /** setKey(Key) */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public KeyModifier getKeyModifier() {
        return modifier;
    }

    public void setKeyModifierAndCode(KeyModifier modifier, InputConstants.Key key) {
        this.key = key;
        this.modifier = modifier.matches(key) ? KeyModifier.NONE : modifier;
        m_90854_();
    }

    public boolean isActiveAndMatches(InputConstants.Key key) {
        return key != InputConstants.f_84822_ && key.equals(this.key) && conflictContext.isActive()
                && modifierActive();
    }

    /** The modifier is held; a mapping bound to a modifier key itself (Left Alt, say) is not blocked by holding it. */
    private boolean modifierActive() {
        if (modifier == KeyModifier.NONE) for (KeyModifier m : KeyModifier.values()) if (m.matches(key)) return true;
        return modifier.isActive(conflictContext);
    }

    @Override
    public int compareTo(KeyMapping other) {
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }
}
