/*
 * Charges a fixed fee for a small set of teleport-style commands and moves it into the lottery
 * pot. The handler reduces the raw command text to a lowercase root name and stops unless that
 * name is in CHARGED_COMMANDS. For a player source it checks the balance in the lottery account
 * type, debits the fee, then adds it to the pot through LotteryDrawEngine. A short balance or a
 * failed debit cancels the command instead.
 */
package mellaro.lottery.compat;

import com.mojang.brigadier.ParseResults;

import mellaro.lottery.scheduler.LotteryDrawEngine;
import mellaro.money.api.MoneyManager;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Optional FTB Essentials compat: each charged teleport command costs $1 from the
 * player to the lottery pot.
 *
 * <p>Charged commands:</p>
 * <ul>
 *   <li>{@code /tpa}</li>
 *   <li>{@code /tpahere}</li>
 *   <li>{@code /rtp}</li>
 *   <li>{@code /warp}</li>
 *   <li>{@code /home}</li>
 * </ul>
 */
public final class LotteryFTBEssentialsHandler {

    private static final Logger LOGGER = LoggerFactory.getLogger("dicemclottery.ftbessentials");
    private static final double TELEPORT_FEE = 1.0;

    /**
     * Whitelist of root command names that should trigger a $1 charge.
     */
    private static final Set<String> CHARGED_COMMANDS = Set.of(
            "tpa", "tpahere", "rtp", "warp", "home"
    );

    /** HIGH priority so the command can be cancelled before it executes. */
    @SubscribeEvent(priority = EventPriority.HIGH)
    public void onCommand(CommandEvent event) {
        ParseResults<CommandSourceStack> parseResults = event.getParseResults();
        // Spaces are trimmed and one leading slash is dropped before splitting on whitespace, so "
        // /TPA Steve" yields the root "tpa". An input of just "/" yields an empty root, which the
        // set check rejects.
        String input = parseResults.getReader().getString().trim();
        if (input.isEmpty()) return;
        if (input.startsWith("/")) input = input.substring(1);
        String rootCommand = input.split("\\s+")[0].toLowerCase();
        // Matching is exact on the first token, so a root such as "ftbessentials:home" is not in
        // the set and is not charged.
        if (!CHARGED_COMMANDS.contains(rootCommand)) return;

        CommandSourceStack source = parseResults.getContext().getSource();
        ServerPlayer player;
        try {
            // If obtaining the player throws, the command runs with no charge.
            player = source.m_81375_();
        } catch (Exception ex) {
            return;
        }

        ResourceLocation acctType = LotteryDrawEngine.accountType();
        double balance = MoneyManager.get().getBalance(acctType, player.m_20148_());
        // With a fee of 1.0, a balance of 0.5 cancels the command before it runs, and no money
        // moves.
        if (balance < TELEPORT_FEE) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_(
                    "§c[Lottery] Insufficient funds! /" + rootCommand + " costs $"
                    + LotteryDrawEngine.fmt(TELEPORT_FEE) + ". Your balance: $"
                    + LotteryDrawEngine.fmt(balance) + "."));
            LOGGER.debug("[dicemclottery] Blocked /{} for {} — balance ${} < ${}",
                    rootCommand, player.m_36316_().getName(),
                    LotteryDrawEngine.fmt(balance), TELEPORT_FEE);
            return;
        }

        // The debit comes before the pot update, so the pot only grows after the fee was actually
        // taken.
        boolean charged = MoneyManager.get().changeBalance(acctType, player.m_20148_(), -TELEPORT_FEE);
        if (!charged) {
            event.setCanceled(true);
            player.m_213846_(Component.m_237113_(
                    "§c[Lottery] Could not charge teleport fee. /" + rootCommand + " cancelled."));
            return;
        }

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // With no current server, the fee stays debited but is not added to the pot.
        if (server != null) {
            LotteryDrawEngine.addToPot(server, TELEPORT_FEE);
        }
        player.m_213846_(Component.m_237113_(
                "§e[Lottery] $" + LotteryDrawEngine.fmt(TELEPORT_FEE)
                + " teleport fee charged — added to the lottery pot!"));
        LOGGER.debug("[dicemclottery] Charged {} ${} for /{}, pot +${}",
                player.m_36316_().getName(), TELEPORT_FEE, rootCommand, TELEPORT_FEE);
    }
}
