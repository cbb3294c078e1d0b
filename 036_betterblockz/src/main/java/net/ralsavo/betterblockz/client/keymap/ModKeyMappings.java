/*
 * Holds the mod's two key mappings, defaulting to V and left Alt in one category. Each getter
 * creates its mapping on the first call and caches it in a static field, so every later call
 * returns the same instance that MouseInputHandler polls.
 */
package net.ralsavo.betterblockz.client.keymap;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public class ModKeyMappings {
    private static KeyMapping blockzSwitch;
    private static KeyMapping blockzScrollModifier;

    public static KeyMapping getBlockzSwitch() {
        if (blockzSwitch == null) {
            blockzSwitch = new KeyMapping("key.betterblockz.switch", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_V, "key.categories.betterblockz");
        }
        return blockzSwitch;
    }

    public static KeyMapping getBlockzScrollModifier() {
        if (blockzScrollModifier == null) {
            blockzScrollModifier = new KeyMapping("key.betterblockz.scroll_modifier", InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_LEFT_ALT, "key.categories.betterblockz");
        }
        return blockzScrollModifier;
    }


}
