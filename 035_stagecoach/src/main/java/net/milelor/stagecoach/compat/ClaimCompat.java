package net.milelor.stagecoach.compat;

import net.milelor.stagecoach.platform.Platform;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;

/**
 * Optional chunk-claim mod compatibility: no placing or breaking in someone else's claim.
 * Callers use {@link #prevents} without knowing which claim mod is present.
 */
public final class ClaimCompat {

    private ClaimCompat() {}

    /**
     * Checked once, when the class loads.
     */
    private static final boolean FTB_CHUNKS = Platform.get().isModLoaded("ftbchunks");

    /**
     * Whether a claim mod forbids {@code player} from placing or breaking at {@code pos}.
     */
    public static boolean prevents(ServerPlayer player, BlockPos pos) {
        // The short-circuit means FtbChunksBridge is only reached when the mod is loaded.
        return FTB_CHUNKS && FtbChunksBridge.prevents(player, pos);
    }
}
