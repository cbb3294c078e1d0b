/*
 * Takes over server chat. For each chat event it blocks muted senders, applies the word filter,
 * and builds a component made of a clickable name header and a clickable body with highlighted
 * @mentions. It then broadcasts that component, pings the mentioned players and cancels the
 * original event. Configuespchat values are read inside try blocks with hard-coded defaults.
 * LuckPerms is reached only through reflection, so the code still runs when it is absent. Mentions
 * are matched twice on the same filtered text: once per online player to pick whom to notify, and
 * once with one combined pattern to split the body for highlighting.
 */
package net.mcreator.superchat.command;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

@Mod.EventBusSubscriber
public class ChatInteractionHandler {

    @SubscribeEvent
    public static void onServerChat(ServerChatEvent event) {
        ServerPlayer player = event.getPlayer(); 
        if (player == null) return;

        // --- MUTE CHECK ---
        if (MuteManager.isMuted(player.m_20148_())) {
            // Cancelling and returning here means a muted message never reaches the filter, the
            // broadcast or the log.
            player.m_5661_(Component.m_237113_("§cYou are muted! Remaining: " + MuteManager.getRemainingTime(player.m_20148_())), true);
            event.setCanceled(true);
            return;
        }

        // Charger commandes depuis config
        String msgCmdRaw = "/msg %player% ";
        String tpaCmdRaw = "/tpa %player%";
        try {
            if (Configuespchat.SPEC.isLoaded()) {
                msgCmdRaw = Configuespchat.CLICK_MESSAGE_COMMAND.get();
                tpaCmdRaw = Configuespchat.CLICK_NAME_COMMAND.get();
            }
        } catch (Exception ignored) {}

        String playerName = player.m_6302_();
        String msgCmd = msgCmdRaw.replace("%player%", playerName);
        String tpaCmd = tpaCmdRaw.replace("%player%", playerName);
        String rawMessage = event.getRawText();

        // --- FILTRE DE MOTS ---
        rawMessage = applyWordFilter(rawMessage);

        // --- LOGIQUE DE MENTION ---
        boolean mentionsEnabled = true;
        try { mentionsEnabled = Configuespchat.MENTIONS_ENABLED.get(); } catch (Exception ignored) {}

        Set<ServerPlayer> mentionedPlayers = new HashSet<>();
        // A Set means a player mentioned several times in one message is notified only once. The
        // sender is also in it if they mention themselves.
        if (mentionsEnabled && ServerLifecycleHooks.getCurrentServer() != null) {
            for (ServerPlayer online : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
                // This is a case-insensitive test on the whole message, requiring the name to end at a non-word character.
                if (Pattern.compile("@" + Pattern.quote(online.m_6302_()) + "(?!\\w)", Pattern.CASE_INSENSITIVE).matcher(rawMessage).find()) {
                    mentionedPlayers.add(online);
                }
            }
        }

        // Récupérer les préfixes et suffixes
        String prefix = "";
        String suffix = "";
        
        // Both calls already return "" on any failure. This catch only keeps the earlier ""
        // defaults if something else throws.
        try {
            prefix = getLuckPermsPrefix(player);
            suffix = getLuckPermsSuffix(player);
        } catch (Exception ignored) {}

        // Construction du header
        MutableComponent header = Component.m_237119_();
        if (!prefix.isEmpty()) {
            header.m_7220_(Component.m_237113_(prefix + " "));
        }
        // §r resets any colours left open by the suffix before the colon and the body. For
        // example, Steve with suffix "§6VIP" gives "Steve §6VIP§r: ".
        String nameLabel = playerName + (suffix.isEmpty() ? "" : " " + suffix) + "§r: ";
        // Clicking the name puts tpaCmd into the chat box without running it, and hovering shows
        // that command.
        header.m_7220_(Component.m_237113_(nameLabel)
            .m_130938_(style -> style
                .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, tpaCmd))
                .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
                    Component.m_237113_("§eClick to TPA: §f" + tpaCmd)))));

        // Construction du message (avec mentions surlignées)
        MutableComponent body = buildMessageWithMentions(rawMessage, msgCmd, mentionsEnabled);

        // The empty root holds the header and body as siblings, so neither one's style leaks into
        // the other.
        MutableComponent finalMsg = Component.m_237119_().m_7220_(header).m_7220_(body);

        // The message is broadcast and the event cancelled only while a server is running.
        // Otherwise the event is left untouched, but the line below still logs it.
        if (ServerLifecycleHooks.getCurrentServer() != null) {
            ServerLifecycleHooks.getCurrentServer().m_6846_().m_240416_(finalMsg, false);
            notifyMentions(mentionedPlayers, player);
            event.setCanceled(true);
        }
        // The CHAT entry records the filtered text, not what the player typed.
        ChatLogger.log("CHAT", playerName, rawMessage);
    }

    private static String getLuckPermsPrefix(ServerPlayer player) {
        return getLuckPermsMeta(player, "prefix");
    }

    private static String getLuckPermsSuffix(ServerPlayer player) {
        return getLuckPermsMeta(player, "suffix");
    }

    /**
     * Reflection avoids a compile-time dependency on LuckPerms. The chain goes from the provider's
     * get to the user manager, then the user by UUID, its cached data, non-contextual metadata,
     * and finally getPrefix or getSuffix. Any type other than "prefix" reads the suffix. A missing
     * class, a missing user, a null value or any reflective error all give "".
     */
    private static String getLuckPermsMeta(ServerPlayer player, String type) {
        try {
            Class<?> lpProviderClass = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object lp = lpProviderClass.getMethod("get").invoke(null);
            Object userManager = lp.getClass().getMethod("getUserManager").invoke(lp);
            Object user = userManager.getClass().getMethod("getUser", UUID.class)
                .invoke(userManager, player.m_20148_());
            if (user == null) return "";
            
            Object cachedDataManager = user.getClass().getMethod("getCachedData").invoke(user);
            Class<?> queryOptionsClass = Class.forName("net.luckperms.api.query.QueryOptions");
            Object queryOptions = queryOptionsClass.getMethod("nonContextual").invoke(null);
            Object metaData = cachedDataManager.getClass().getMethod("getMetaData", queryOptionsClass)
                .invoke(cachedDataManager, queryOptions);
            
            String value = type.equals("prefix") 
                ? (String) metaData.getClass().getMethod("getPrefix").invoke(metaData)
                : (String) metaData.getClass().getMethod("getSuffix").invoke(metaData);
            return value != null ? translateColorCodes(value) : "";
        } catch (ClassNotFoundException e) {
            return "";
        } catch (Exception e) {
            return "";
        }
    }

    private static String translateColorCodes(String text) {
        if (text == null || text.isEmpty()) return "";
        // Only an & followed by a valid formatting character becomes §. For example, "&aVIP & co"
        // becomes "§aVIP & co", and the lone & stays.
        return text.replaceAll("&(?=[0-9a-fk-orA-FK-OR])", "§");
    }

    /**
     * Filtre les mots interdits et les remplace.
     */
    private static String applyWordFilter(String message) {
        // The empty default list means nothing is filtered when the config cannot be read.
        List<? extends String> words = List.of();
        String replacement = "***";
        try {
            words = Configuespchat.FILTERED_WORDS.get();
            replacement = Configuespchat.FILTER_REPLACEMENT.get();
        } catch (Exception ignored) {}

        // Each word is quoted, so regex characters in it match literally. Matching ignores case
        // and has no word boundaries, so the word "cat" turns "Concatenate" into "Con***enate".
        for (String word : words) {
            // Remplacement insensible à la casse
            message = message.replaceAll("(?i)" + Pattern.quote(word), replacement);
        }
        return message;
    }

    private static MutableComponent buildMessageWithMentions(String rawMessage, String msgCmd, boolean mentionsEnabled) {
        // Click and hover are set on the root, so every appended sibling inherits them, and
        // clicking anywhere in the body suggests msgCmd.
        MutableComponent result = Component.m_237119_().m_130938_(style -> style
            .m_131142_(new ClickEvent(ClickEvent.Action.SUGGEST_COMMAND, msgCmd))
            .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_, 
                Component.m_237113_("§bClick to reply: §f" + msgCmd))));

        if (mentionsEnabled && ServerLifecycleHooks.getCurrentServer() != null) {
            List<String> playerNames = new ArrayList<>();
            for (ServerPlayer p : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
                playerNames.add(Pattern.quote(p.m_6302_()));
            }
            // This guard keeps the pattern below from being built with an empty group.
            if (playerNames.isEmpty()) {
                result.m_7220_(Component.m_237113_(rawMessage));
                return result;
            }
            // For online players Steve and Alex the pattern is @(\QSteve\E|\QAlex\E)(?!\w). It
            // matches "@steve!" but not "@Steve2".
            Pattern pattern = Pattern.compile("@(" + String.join("|", playerNames) + ")(?!\\w)", Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(rawMessage);
            int lastEnd = 0;
            // Matches are walked left to right, appending the plain text since the last match and
            // then the mention in bold yellow. group(0) keeps the sender's own casing. For
            // example, "hi @Alex ok" becomes "hi ", a highlighted "@Alex", then " ok" from the
            // tail step.
            while (matcher.find()) {
                if (matcher.start() > lastEnd) {
                    result.m_7220_(Component.m_237113_(rawMessage.substring(lastEnd, matcher.start())));
                }
                result.m_7220_(Component.m_237113_(matcher.group(0))
                    .m_130938_(s -> s.m_131140_(ChatFormatting.YELLOW).m_131136_(true)));
                lastEnd = matcher.end();
            }
            if (lastEnd < rawMessage.length()) {
                result.m_7220_(Component.m_237113_(rawMessage.substring(lastEnd)));
            }
        } else {
            result.m_7220_(Component.m_237113_(rawMessage));
        }
        return result;
    }

    private static void notifyMentions(Set<ServerPlayer> mentioned, ServerPlayer sender) {
        // Each mentioned player gets a sound at their own position and a notice naming the sender,
        // in no fixed order because the Set is unordered.
        for (ServerPlayer target : mentioned) {
            target.m_9236_().m_5594_(null, target.m_20183_(), SoundEvents.f_12210_.m_203334_(), SoundSource.PLAYERS, 1.0f, 1.0f);
            target.m_5661_(Component.m_237113_("§e§l🔔 " + sender.m_6302_() + " mentioned you!"), true);
        }
    }
}
