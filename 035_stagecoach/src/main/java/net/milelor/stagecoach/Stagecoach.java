package net.milelor.stagecoach;

import java.util.ArrayList;
import java.util.List;

import net.milelor.stagecoach.block.StagecoachBlock;
import net.milelor.stagecoach.block.StagecoachPartBlock;
import net.milelor.stagecoach.config.StagecoachConfig;
import net.milelor.stagecoach.net.ServerNet;
import net.milelor.stagecoach.platform.Platform;
import net.milelor.stagecoach.travel.StagecoachService;
import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-agnostic entry point: ids, translated text, the server-side init and the break guard.
 */
public final class Stagecoach {

    private static final String MOD_ID = "stagecoach";
    public static final Logger LOGGER = LoggerFactory.getLogger("Stagecoach");

    private Stagecoach() {}

    /** An id in the mod's namespace. */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    /** Translated text under the mod's key prefix: {@code text("renamed", name)} reads {@code stagecoach.renamed}. */
    public static MutableComponent text(String key, Object... args) {
        return Component.m_237110_(MOD_ID + "." + key, args);
    }

    /** Called once by the loader entrypoint after the platform is installed: packet handlers and the config. */
    public static void init() {
        ServerNet.init();
        List<String> warnings = new ArrayList<>();
        StagecoachConfig.set(StagecoachConfig.load(Platform.get().configDir().resolve("stagecoach.json"), warnings));
        for (String w : warnings) LOGGER.warn("config/{}: {}", "stagecoach.json", w);
    }

    /**
     * Whether a player may break this block. Only coach blocks are guarded; a refusal tells the player
     * why. Client-side levels always pass, the server decides.
     */
    public static boolean onBreakAttempt(Level world, Player player, BlockPos pos, BlockState state) {
        if (world.f_46443_ || player == null) return true;
        if (!(state.m_60734_() instanceof StagecoachBlock) && !(state.m_60734_() instanceof StagecoachPartBlock)) return true;
        if (StagecoachService.mayBreak(world, pos, state, player)) return true;
        player.m_5661_(text("error.not_owner").m_130940_(ChatFormatting.RED), true);
        return false;
    }
}
