/*
 * Declares five options on a ForgeConfigSpec builder, each marked worldRestart, and builds
 * LeashAllSettings from their current values. The constructor registers the spec handles that
 * createAndGetSettings later reads; the lists are copied at that point, and maxLeashesPerPlayer is
 * checked against a NaN entry in the raw config data before its value is used.
 */
package dev.welvotra.leashall.forge;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import dev.welvotra.leashall.config.LeashAllSettings;
import dev.welvotra.leashall.config.SpecNumbers;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

public class ForgeLeashConfigValues {
    private final ForgeConfigSpec.BooleanValue useEntityAllowList;
    private final ForgeConfigSpec.ConfigValue<List<? extends String>> allowedEntities;
    private final ForgeConfigSpec.ConfigValue<List<? extends String>> blockedEntities;
    private final ForgeConfigSpec.IntValue maxLeashesPerPlayer;
    private final ForgeConfigSpec.BooleanValue disableLeashBreak;

    public ForgeLeashConfigValues(ForgeConfigSpec.Builder builder) {
        useEntityAllowList = builder
                .comment("If true, only entities from allowedEntities can be leashed.",
                        "If false, every mob is allowed unless it appears in blockedEntities.")
                .translation("leashall.config.useEntityAllowList")
                .worldRestart()
                .define("useEntityAllowList", false);

        // Takes effect only when useEntityAllowList is true, per the option comment.
        allowedEntities = builder
                .comment("Entity ids or tags that are allowed when useEntityAllowList = true.",
                        "Examples: [\"minecraft:ghast\", \"minecraft:villager\", \"#c:bosses\"]")
                .translation("leashall.config.allowedEntities")
                .worldRestart()
                .defineListAllowEmpty(List.of("allowedEntities"), List::of, ForgeLeashConfigValues::isValidEntry);

        blockedEntities = builder
                .comment("Entity ids or tags that should always be blocked.",
                        "Examples: [\"minecraft:warden\", \"#minecraft:raiders\"]")
                .translation("leashall.config.blockedEntities")
                .worldRestart()
                .defineListAllowEmpty(List.of("blockedEntities"), List::of, ForgeLeashConfigValues::isValidEntry);

        // Allowed range is -1 to Integer.MAX_VALUE with -1 as the default, which the option
        // comment defines as unlimited.
        maxLeashesPerPlayer = builder
                .comment("Maximum number of mobs one player may have leashed at the same time.",
                        "Set to -1 for unlimited leashes.")
                .translation("leashall.config.maxLeashesPerPlayer")
                .worldRestart()
                .defineInRange("maxLeashesPerPlayer", -1, -1, Integer.MAX_VALUE);

        disableLeashBreak = builder
                .comment("If true, mobs handled by LeashAll's custom follow (slimes, ghasts, allays,"
                        + " the ender dragon, boats, minecarts, leashed players, ...) never drop the"
                        + " leash by distance.",
                        "Regular vanilla-leashable mobs are unaffected.")
                .translation("leashall.config.disableLeashBreak")
                .worldRestart()
                .define("disableLeashBreak", false);
    }

    /**
     * List.copyOf detaches the settings from the config's own list objects, so later changes to
     * those lists don't reach an existing settings object.
     */
    public LeashAllSettings createAndGetSettings(UnmodifiableConfig data) {
        return new LeashAllSettings(
                useEntityAllowList.get(),
                List.copyOf(allowedEntities.get()),
                List.copyOf(blockedEntities.get()),
                getMaxLeashesPerPlayer(data),
                disableLeashBreak.get());
    }

    /**
     * Inspects the raw value stored at the option's path with SpecNumbers.isNotANumber. When it is
     * NaN, a warning is logged and the spec default is returned. Example: maxLeashesPerPlayer =
     * nan in the file yields -1; otherwise the spec's value is used.
     */
    private int getMaxLeashesPerPlayer(UnmodifiableConfig data) {
        if (!SpecNumbers.isNotANumber(data.get(maxLeashesPerPlayer.getPath()))) {
            return maxLeashesPerPlayer.get();
        }

        LeashAllForge.LOGGER.warn("[LeashAll] {} = nan is no number; using the default {}",
                "maxLeashesPerPlayer", maxLeashesPerPlayer.getDefault());
        return maxLeashesPerPlayer.getDefault();
    }

    /**
     * Any String is accepted; other element types are rejected.
     */
    private static boolean isValidEntry(Object value) {
        return value instanceof String;
    }
}
