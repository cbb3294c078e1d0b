// Stand-in for Hardcore Revival's HardcoreRevivalConfig: its settings (defaults; code may change the active ones).
package net.blay09.mods.hardcorerevival.config;

import java.util.ArrayList;
import java.util.List;

public class HardcoreRevivalConfig {
    private static final HardcoreRevivalConfig ACTIVE = new HardcoreRevivalConfig();

    public List<String> instantDeathSources = new ArrayList<>(List.of("minecraft:out_of_world", "minecraft:generic_kill"));
    public List<String> instantDeathEntityTypes = new ArrayList<>();
    public boolean disableInSingleplayer = false;
    public boolean disableInLonelyMultiplayer = false;

    public static HardcoreRevivalConfig getActive() {
        return ACTIVE;
    }
}
