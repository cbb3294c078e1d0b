/*
 * Holds the Forge config spec and the LeashAllSettings that game code reads. The spec and its
 * value handles are built once in the static initializer, and refreshSettings swaps in new
 * settings on each config load or reload; until then the defaults from createAndGetDefaults apply.
 */
package dev.welvotra.leashall.forge;

import dev.welvotra.leashall.config.LeashAllSettings;

import lombok.Getter;
import lombok.experimental.UtilityClass;

import net.minecraftforge.common.ForgeConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

import org.apache.commons.lang3.tuple.Pair;

@UtilityClass
public class ForgeLeashConfig {
    public static final ForgeConfigSpec SPEC;
    static final ForgeLeashConfigValues VALUES;
    /**
     * Volatile because config events write it while tick and click code read it.
     */
    @Getter
    static volatile LeashAllSettings settings = LeashAllSettings.createAndGetDefaults();

    static {
        Pair<ForgeLeashConfigValues, ForgeConfigSpec> specAndValues = new ForgeConfigSpec.Builder()
                .configure(ForgeLeashConfigValues::new);
        VALUES = specAndValues.getLeft();
        SPEC = specAndValues.getRight();
    }

    public static void refreshSettings(ModConfig config) {
        // Only events for this class's own SPEC are applied; other configs are ignored.
        if (config.getSpec() == SPEC) {
            settings = VALUES.createAndGetSettings(config.getConfigData());
        }
    }
}
