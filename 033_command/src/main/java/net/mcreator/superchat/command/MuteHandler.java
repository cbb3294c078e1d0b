/*
 * Listens for each command a player runs. While that player is muted, it cancels the command if
 * its name is on the configured blacklist and tells them the remaining mute time.
 */
package net.mcreator.superchat.command;

import java.util.Arrays;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber
public class MuteHandler {
    /**
     * Used only if reading the configured list throws, for example when the config supplier is
     * still null.
     */
    private static final List<String> DEFAULT_BLACKLIST = Arrays.asList("msg", "tell", "w", "r", "say", "me", "pub", "broadcast", "tm", "teammsg");

    @SubscribeEvent
    public static void onCommand(CommandEvent event) {
        // Only player sources are checked; commands from the console or other non-player sources
        // pass untouched.
        if (((CommandSourceStack) event.getParseResults().getContext().getSource()).m_81373_() instanceof ServerPlayer player) {
            if (!MuteManager.isMuted(player.m_20148_())) return;

            String input = event.getParseResults().getReader().getString();
            // Keeps the first token, lowercased with slashes removed. '/MSG Bob hi' gives 'msg',
            // while 'minecraft:tell Bob' gives 'minecraft:tell', which neither default list
            // contains.
            String commandName = input.split(" ")[0].toLowerCase().replace("/", "");

            List<? extends String> blacklist = DEFAULT_BLACKLIST;
            try {
                blacklist = Configuespchat.BLACKLISTED_COMMANDS.get();
            } catch (Exception ignored) {}

            if (blacklist.contains(commandName)) {
                player.m_5661_(Component.m_237113_("§cYou are muted. /" + commandName + " is not allowed. Remaining: " + MuteManager.getRemainingTime(player.m_20148_())), false);
                event.setCanceled(true);
            }
        }
    }
}
