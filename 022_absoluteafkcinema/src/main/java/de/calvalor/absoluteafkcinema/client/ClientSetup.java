/*
 * Declares the toggle and settings key mappings, with default key codes 297 and 298, under one
 * shared category. ClientHooks drains both each tick and excludes them from idle input. Calling
 * init only forces this class to load so both fields exist.
 */
package de.calvalor.absoluteafkcinema.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/** Client-only registration: keybinds. */
public final class ClientSetup {

    public static final KeyMapping TOGGLE_KEY = new KeyMapping(
            "key.absoluteafkcinema.toggle",
            InputConstants.Type.KEYSYM,
            297,
            "key.categories.absoluteafkcinema");

    public static final KeyMapping SETTINGS_KEY = new KeyMapping(
            "key.absoluteafkcinema.settings",
            InputConstants.Type.KEYSYM,
            298,
            "key.categories.absoluteafkcinema");

    private ClientSetup() {}

    public static void init() {}
}
