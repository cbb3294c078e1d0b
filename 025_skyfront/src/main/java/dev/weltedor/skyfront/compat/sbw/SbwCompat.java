package dev.weltedor.skyfront.compat.sbw;

import net.minecraftforge.fml.ModList;

/**
 * Superb Warfare integration point. SBW is an <b>optional</b> dependency;
 * {@link #isLoaded()} tells whether it is present.
 */
public final class SbwCompat {

    /**
     * Must equal SBW's mod id; SbwMonitor repeats this namespace as a separate literal in its item
     * id.
     */
    public static final String MOD_ID = "superbwarfare";

    private SbwCompat() {}

    /** True when Superb Warfare is installed and enabled. */
    public static boolean isLoaded() {
        return ModList.get().isLoaded(MOD_ID);
    }
}
