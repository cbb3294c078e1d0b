package mellaro.lottery.commands;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.mojang.brigadier.context.CommandContext;

import mellaro.lottery.LotteryMod;
import mellaro.lottery.setup.LotteryConfig;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraftforge.fml.config.ModConfig;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles "/lottery reload" — reloads the server config from disk.
 *
 * Reads back the server config file and pushes its values into
 * LotteryConfig.SPEC so config changes take effect without a full
 * server restart.
 */
public final class LotteryCommandReload
{
    /**
     * Matches LotteryMod.MOD_ID by literal value, not by reference.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("dicemclottery");

    private LotteryCommandReload() {}

    /**
     * Reads the on-disk config and applies it to LotteryConfig.SPEC.
     * Returns 1 on success, 0 if the config is not yet loaded or the reload fails.
     */
    public static int execute(CommandContext<CommandSourceStack> ctx)
    {
        CommandSourceStack src = ctx.getSource();

        ModConfig modConfig = LotteryMod.getServerModConfig();
        // Both the handle and its data must exist before the file can be read.
        if (modConfig == null || modConfig.getConfigData() == null)
        {
            src.m_81352_(Component.m_237113_(
                    "Lottery config is not loaded yet. Try again after the server has fully started."));
            return 0;
        }

        try {
            // A failed cast is caught below like any other load failure.
            CommentedFileConfig fileConfig =
                    (CommentedFileConfig) modConfig.getConfigData();
            // Re-read the file and push all values into LotteryConfig.SPEC.
            fileConfig.load();
            // Runs only if load() completes, so a failed read leaves the SPEC values as they were.
            LotteryConfig.SPEC.acceptConfig(fileConfig);
            LOGGER.info("[dicemclottery] Server config reloaded from disk.");
        } catch (Exception e) {
            // The stack trace goes to the log, and only the message goes to the sender.
            LOGGER.error("[dicemclottery] Failed to reload config: {}", e.getMessage(), e);
            src.m_81352_(Component.m_237113_(
                    "Failed to reload config: " + e.getMessage()));
            return 0;
        }

        src.m_288197_(
                () -> Component.m_237113_("Lottery config reloaded."),
                true
        );

        return 1;
    }
}
