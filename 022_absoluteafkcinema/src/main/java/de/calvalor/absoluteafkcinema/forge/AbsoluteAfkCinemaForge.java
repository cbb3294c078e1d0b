/*
 * Forge entry point that the loader constructs with its loading context. It first marks the mod as
 * not needing a matching server version. Then, on the physical client only, it initialises the
 * shared client code with the config directory, registers the two key mappings through a mod-bus
 * listener and registers a config screen. On any other dist it only logs.
 */
package de.calvalor.absoluteafkcinema.forge;

import de.calvalor.absoluteafkcinema.AbsoluteAfkCinema;
import de.calvalor.absoluteafkcinema.client.ClientSetup;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.fml.IExtensionPoint;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.fml.loading.FMLEnvironment;
import net.minecraftforge.fml.loading.FMLPaths;

@Mod("absoluteafkcinema")
public class AbsoluteAfkCinemaForge {

    public AbsoluteAfkCinemaForge(FMLJavaModLoadingContext context) {
        // Server/client version tolerance: this mod changes nothing the server
        // must agree on, so it works the same whether or not it is installed
        // server-side.
        context.registerDisplayTest(IExtensionPoint.DisplayTest.IGNORE_SERVER_VERSION);

        if (FMLEnvironment.dist == Dist.CLIENT) {
            AbsoluteAfkCinema.initClient(FMLPaths.CONFIGDIR.get());
            context.getModEventBus().addListener(
                    (RegisterKeyMappingsEvent event) -> {
                        // The lambda runs later, when the bus fires RegisterKeyMappingsEvent, not
                        // during this constructor.
                        event.register(ClientSetup.TOGGLE_KEY);
                        event.register(ClientSetup.SETTINGS_KEY);
                    });
            ForgeClientSetup.registerConfigScreen();
        } else {
            AbsoluteAfkCinema.LOGGER.info(
                    "Absolute AFK Cinema is a client-side mod; nothing to do on the server.");
        }
    }
}
