package dev.weltedor.skyfront.drone.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.client.settings.KeyConflictContext;

import org.lwjgl.glfw.GLFW;

/** Client-side key mappings for drone actions. */
public final class DroneKeys {

    /**
     * This is the translation key for the controls category. All four mappings share it, so they
     * are listed together.
     */
    public static final String CATEGORY = "key.categories.sfw.drone";

    /** Drone arm key, Tab by default. */
    public static final KeyMapping ARM = new KeyMapping(
        "key.sfw.drone_arm", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_TAB, CATEGORY);

    /** Thermal view key, T by default. */
    public static final KeyMapping THERMAL = new KeyMapping(
        "key.sfw.drone_thermal", KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_T, CATEGORY);

    /** Radio settings key, unbound by default. */
    public static final KeyMapping RADIO_SETTINGS = new KeyMapping(
        "key.sfw.radio_settings", KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), CATEGORY);

    /** Self-destruct key, unbound by default. */
    public static final KeyMapping SELF_DESTRUCT = new KeyMapping(
        "key.sfw.drone_self_destruct", KeyConflictContext.IN_GAME,
        InputConstants.Type.KEYSYM, InputConstants.f_84822_.m_84873_(), CATEGORY);

    private DroneKeys() {}
}
