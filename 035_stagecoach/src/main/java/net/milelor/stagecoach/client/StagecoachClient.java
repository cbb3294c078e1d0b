package net.milelor.stagecoach.client;

import java.util.ArrayList;
import java.util.List;

import net.milelor.stagecoach.Stagecoach;
import net.milelor.stagecoach.config.ClientConfig;
import net.milelor.stagecoach.platform.Platform;

/** Client-side entry point: packet receivers and the client config. */
public final class StagecoachClient {
    private StagecoachClient() {}

    /** Called once by the loader's client entrypoint after the client platform is installed. */
    public static void init() {
        ClientNet.init();
        List<String> warnings = new ArrayList<>();
        ClientConfig.load(Platform.get().configDir().resolve("stagecoach-client.json"), warnings);
        for (String w : warnings) Stagecoach.LOGGER.warn("config/{}: {}", "stagecoach-client.json", w);
    }
}
