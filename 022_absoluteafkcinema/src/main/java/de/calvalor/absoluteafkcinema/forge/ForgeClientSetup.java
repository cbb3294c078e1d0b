package de.calvalor.absoluteafkcinema.forge;

import de.calvalor.absoluteafkcinema.client.screen.AfkCinemaSettingsScreen;

import net.minecraftforge.client.ConfigScreenHandler;
import net.minecraftforge.fml.ModLoadingContext;

/** Client-only Forge wiring. */
public final class ForgeClientSetup {

    private ForgeClientSetup() {}

    /** The mod list's Config button opens the settings screen, with the mod list as its parent. */
    public static void registerConfigScreen() {
        ModLoadingContext.get().registerExtensionPoint(ConfigScreenHandler.ConfigScreenFactory.class,
                () -> new ConfigScreenHandler.ConfigScreenFactory(
                        (mc, parent) -> new AfkCinemaSettingsScreen(parent)));
    }
}
