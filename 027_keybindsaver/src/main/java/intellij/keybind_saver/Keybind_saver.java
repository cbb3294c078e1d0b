package intellij.keybind_saver;

import com.mojang.logging.LogUtils;

import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Keybind Saver — a client-only Forge mod that lets players save and load
 * their keybindings via buttons on the controls/keybinds screen.
 *
 * All logic lives in {@link KeybindScreenButtons} and {@link KeybindSaver}.
 */
@Mod(Keybind_saver.MODID)
public class Keybind_saver {
    /**
     * Also scopes the client event subscriber on KeybindScreenButtons, so changing it changes both
     * registrations.
     */
    public static final String MODID = "keybind_saver";

    private static final Logger LOGGER = LogUtils.getLogger();

    public Keybind_saver() {
        // GUI event handling is registered on the Forge bus via
        // @Mod.EventBusSubscriber(value = Dist.CLIENT) on KeybindScreenButtons.
        LOGGER.info("Keybind Saver loaded (client-only)");
    }
}
