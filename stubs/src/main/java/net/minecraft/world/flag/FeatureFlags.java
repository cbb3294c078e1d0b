// Stand-in for Minecraft's FeatureFlags: the vanilla feature flags (only "vanilla" is enabled here).
package net.minecraft.world.flag;

import java.util.Set;

public class FeatureFlags {
    /** REGISTRY */
    public static final FeatureFlagRegistry f_244280_ = new FeatureFlagRegistry(Set.of("vanilla", "bundle", "trade_rebalance"));
    /** VANILLA_SET */
    public static final FeatureFlagSet f_244377_ = new FeatureFlagSet(Set.of("vanilla"));
    /** DEFAULT_FLAGS */
    public static final FeatureFlagSet f_244332_ = f_244377_;
}
