/*
 * Creates the mod's three key mappings during the mod-bus RegisterKeyMappingsEvent and stores them
 * in public static fields for the input handlers and tooltip helpers. The fields stay null until
 * that event fires, which is why every reader checks for null first.
 */
package org.galrator.ae2_additions.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(value = Dist.CLIENT, modid = "ae2_additions", bus = Mod.EventBusSubscriber.Bus.MOD)
public class KeyMappings {
    public static final String KEY_CATEGORY = "key.category.ae2_additions";

    /**
     * Assigned in onRegisterKeyMappings, so they cannot be final.
     */
    public static KeyMapping STRIP_NBT_MODE;
    public static KeyMapping SHOW_REAL_STORAGE;
    public static KeyMapping TERMINAL_PICK;

    @SubscribeEvent
    public static void onRegisterKeyMappings(RegisterKeyMappingsEvent event) {
        // Default: left control
        SHOW_REAL_STORAGE = new KeyMapping(
                "key.ae2_additions.show_real_storage",
                InputConstants.Type.KEYSYM,
                341,
                KEY_CATEGORY
        );
        event.register(SHOW_REAL_STORAGE);

        // Default: Z
        STRIP_NBT_MODE = new KeyMapping(
                "key.ae2_additions.strip_nbt_mode",
                InputConstants.Type.KEYSYM,
                90,
                KEY_CATEGORY
        );
        event.register(STRIP_NBT_MODE);

        // Default: middle mouse button
        TERMINAL_PICK = new KeyMapping(
                "key.ae2_additions.terminal_pick",
                InputConstants.Type.MOUSE,
                2,
                KEY_CATEGORY
        );
        // Registered with the MOUSE input type, unlike the two KEYSYM mappings above.
        event.register(TERMINAL_PICK);
    }
}
