// Stand-in for Minecraft's InputConstants: key and mouse button codes with their names (key.keyboard.x,
// key.mouse.left); no device is read: a key counts as down while the client start holds it (Minecraft.pressKey).
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class InputConstants {
    private static final Map<String, Key> NAME_MAP = new ConcurrentHashMap<>();
    private static final Set<Integer> HELD = ConcurrentHashMap.newKeySet();
    /** UNKNOWN */
    public static final Key f_84822_ = Type.KEYSYM.m_84895_(-1);

    /** isKeyDown(long window, int key): whether the client start holds the key now. */
    public static boolean m_84830_(long window, int key) {
        // The window handle is ignored. The game asks GLFW whether the key is pressed in that
        // window, but this stub only reports keys that the client start has marked down through
        // setHeld.
        return HELD.contains(key);
    }

    /** The client start presses (true) or releases (false) a keyboard key. */
    public static void setHeld(int key, boolean down) {
        if (down) HELD.add(key); else HELD.remove(key);
    }

    /** getKey(int keyCode, int scanCode) */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    /** getKey(String name) */
    public static Key m_84851_(String name) {
        Key known = NAME_MAP.get(name);
        if (known != null) return known;
        for (Type type : Type.values()) {
            if (!name.startsWith(type.prefix + ".")) continue;
            String rest = name.substring(type.prefix.length() + 1);
            for (int code = -1; code <= 348; code++) if (Type.name(type, code).equals(rest)) return type.m_84895_(code);
            return type.m_84895_(Integer.parseInt(rest) - (type == Type.MOUSE ? 1 : 0));
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type {
        KEYSYM("key.keyboard"), SCANCODE("scancode"), MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        /** getOrCreate(int) */
        public synchronized Key m_84895_(int code) {
            Key k = keys.get(code);
            if (k == null) {
                k = new Key(prefix + "." + name(this, code), this, code);
                keys.put(code, k);
                NAME_MAP.put(k.name, k);
            }
            return k;
        }

        private static String name(Type type, int code) {
            if (type == MOUSE) return switch (code) {
                case 0 -> "left";
                case 1 -> "right";
                case 2 -> "middle";
                default -> String.valueOf(code + 1);
            };
            if (type == SCANCODE) return String.valueOf(code);
            if (code >= 65 && code <= 90) return String.valueOf((char) ('a' + code - 65));
            if (code >= 48 && code <= 57) return String.valueOf((char) ('0' + code - 48));
            if (code >= 290 && code <= 314) return "f" + (code - 289);
            if (code >= 320 && code <= 329) return "keypad." + (code - 320);
            return switch (code) {
                case -1 -> "unknown";
                case 32 -> "space";
                case 39 -> "apostrophe";
                case 44 -> "comma";
                case 45 -> "minus";
                case 46 -> "period";
                case 47 -> "slash";
                case 59 -> "semicolon";
                case 61 -> "equal";
                case 91 -> "left.bracket";
                case 92 -> "backslash";
                case 93 -> "right.bracket";
                case 96 -> "grave.accent";
                case 256 -> "escape";
                case 257 -> "enter";
                case 258 -> "tab";
                case 259 -> "backspace";
                case 260 -> "insert";
                case 261 -> "delete";
                case 262 -> "right";
                case 263 -> "left";
                case 264 -> "down";
                case 265 -> "up";
                case 266 -> "page.up";
                case 267 -> "page.down";
                case 268 -> "home";
                case 269 -> "end";
                case 280 -> "caps.lock";
                case 281 -> "scroll.lock";
                case 282 -> "num.lock";
                case 283 -> "print.screen";
                case 284 -> "pause";
                case 340 -> "left.shift";
                case 341 -> "left.control";
                case 342 -> "left.alt";
                case 343 -> "left.win";
                case 344 -> "right.shift";
                case 345 -> "right.control";
                case 346 -> "right.alt";
                case 347 -> "right.win";
                case 348 -> "menu";
                default -> String.valueOf(code);
            };
        }
    }

    public static final class Key {
        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
        }

        /** getType() */
        public Type m_84868_() {
            return type;
        }

        /** getValue() */
        public int m_84873_() {
            return value;
        }

        /** getName() */
        public String m_84874_() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
