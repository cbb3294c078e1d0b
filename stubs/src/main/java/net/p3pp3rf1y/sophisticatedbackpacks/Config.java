// Stand-in for Sophisticated Backpacks' Config: the server options the project reads, at their defaults (held in
// memory: the stand-in mod writes no config file).
package net.p3pp3rf1y.sophisticatedbackpacks;

import java.util.List;

import com.electronwill.nightconfig.core.CommentedConfig;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;
import net.p3pp3rf1y.sophisticatedcore.upgrades.IUpgradeCountLimitConfig;

/**
 * Builds every option into one ForgeConfigSpec in the static block and binds the spec there,
 * before any value can be read, since Forge config values cannot be read until their spec holds a
 * config. The upgrade limit ignores storageType and uses the first entry whose name matches.
 */
public final class Config {
    public static final Server SERVER;

    static {
        ForgeConfigSpec.Builder builder = new ForgeConfigSpec.Builder();
        SERVER = new Server(builder);
        builder.build().acceptConfig(CommentedConfig.inMemory());
    }

    private Config() {
    }

    public static final class Server {
        public final MaxUpgradesPerStorageConfig maxUpgradesPerStorage;
        public final FilteredUpgradeConfig advancedMagnetUpgrade;
        public final FilteredUpgradeConfig advancedPickupUpgrade;
        public final FilteredUpgradeConfig advancedRefillUpgrade;
        public final FilteredUpgradeConfig advancedFeedingUpgrade;

        Server(ForgeConfigSpec.Builder builder) {
            maxUpgradesPerStorage = new MaxUpgradesPerStorageConfig(builder);
            advancedMagnetUpgrade = new FilteredUpgradeConfig(builder, "advancedMagnetUpgrade", 16, 4);
            advancedPickupUpgrade = new FilteredUpgradeConfig(builder, "advancedPickupUpgrade", 16, 4);
            advancedRefillUpgrade = new FilteredUpgradeConfig(builder, "advancedRefillUpgrade", 12, 4);
            advancedFeedingUpgrade = new FilteredUpgradeConfig(builder, "advancedFeedingUpgrade", 16, 4);
        }
    }

    public static final class FilteredUpgradeConfig {
        public final ForgeConfigSpec.IntValue filterSlots;
        public final ForgeConfigSpec.IntValue slotsInRow;

        FilteredUpgradeConfig(ForgeConfigSpec.Builder builder, String name, int filterSlots, int slotsInRow) {
            builder.push(name);
            this.filterSlots = builder.defineInRange("filterSlots", filterSlots, 1, 20);
            this.slotsInRow = builder.defineInRange("slotsInRow", slotsInRow, 1, 6);
            builder.pop();
        }
    }

    /** Entries "namespace:upgrade|count"; an upgrade not listed has no limit. */
    public static final class MaxUpgradesPerStorageConfig implements IUpgradeCountLimitConfig {
        private final ForgeConfigSpec.ConfigValue<List<? extends String>> limits;

        MaxUpgradesPerStorageConfig(ForgeConfigSpec.Builder builder) {
            limits = builder.defineListAllowEmpty("maxUpgradesPerStorage", List::of, o -> o instanceof String s && s.contains("|"));
        }

        @Override
        public int getMaxUpgradesPerStorage(String storageType, ResourceLocation upgradeRegistryName) {
            for (String entry : limits.get()) {
                String[] parts = entry.split("\\|");
                if (parts.length == 2 && parts[0].equals(String.valueOf(upgradeRegistryName))) return Integer.parseInt(parts[1].trim());
            }
            return Integer.MAX_VALUE;
        }
    }
}
