package net.milelor.stagecoach.compat;

import dev.ftb.mods.ftbchunks.api.FTBChunksAPI;
import dev.ftb.mods.ftbchunks.api.Protection;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;

/**
 * The one place that names the FTB Chunks API. {@link ClaimCompat} only calls in here when
 * the mod is loaded, so this class is never linked otherwise.
 *
 * <p>Asks FTB Chunks whether the player is blocked from editing the block.
 */
final class FtbChunksBridge {

    private FtbChunksBridge() {}

    static boolean prevents(ServerPlayer player, BlockPos pos) {
        FTBChunksAPI.API api = FTBChunksAPI.api();
        // Nothing is blocked while the claim manager is not loaded. Placing and breaking are both
        // checked as a main-hand EDIT_BLOCK action.
        return api.isManagerLoaded() && api.getManager()
                .shouldPreventInteraction(player, InteractionHand.MAIN_HAND, pos, Protection.EDIT_BLOCK, null);
    }
}
