package de.calvalor.absoluteafkcinema;

import de.calvalor.absoluteafkcinema.client.ClientSetup;

import java.nio.file.Path;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Common entry point: the log and the client start. */
public final class AbsoluteAfkCinema {

    public static final String MOD_ID = "absoluteafkcinema";
    public static final Logger LOGGER = LoggerFactory.getLogger("Absolute AFK Cinema");

    private AbsoluteAfkCinema() {}

    /** Client start: loads the settings from the config folder, then builds the key mappings. */
    public static void initClient(Path configDir) {
        AbsoluteAfkCinemaConfig.INSTANCE.load(configDir.resolve(MOD_ID + ".json"));
        ClientSetup.init();
        LOGGER.info("Absolute AFK Cinema ready (cinema {}, after {} s idle)",
                AbsoluteAfkCinemaConfig.INSTANCE.enabled.get() ? "on" : "off",
                AbsoluteAfkCinemaConfig.INSTANCE.idleSeconds.get());
    }
}
