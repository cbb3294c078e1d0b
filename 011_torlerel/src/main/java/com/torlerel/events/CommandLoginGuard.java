package com.torlerel.events;

import java.lang.reflect.Field;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Blocks commands from offline-mode players (UUID version 3) until they are
 * authenticated by the offlineauth mod via {@code /login <password>}.
 */
public class CommandLoginGuard {

    private static final Logger LOGGER = LogManager.getLogger("deepspace.CommandLoginGuard");

    /** Root commands that are always allowed, even for unauthenticated players. */
    private static final Set<String> WHITELIST = Set.of("login", "register", "auth");

    @SubscribeEvent
    public void onCommand(CommandEvent event) {
        CommandSourceStack source = event.getParseResults().getContext().getSource();

        if (!(source.m_81373_() instanceof ServerPlayer player)) return;

        UUID uuid = player.m_20148_();
        if (uuid.version() != 3) return; // 正版玩家放行

        // Strip leading '/' and extract the root command keyword
        String input = event.getParseResults().getReader().getString().trim();
        if (input.startsWith("/")) input = input.substring(1);
        String cmdRoot = input.split("\\s+")[0].toLowerCase();

        if (WHITELIST.contains(cmdRoot)) return;

        if (isOfflineAuthAuthenticated(player)) return;

        event.setCanceled(true);
        player.m_213846_(Component.m_237113_("§c[Auth] You must §f/login <password> §cbefore using commands."));
    }

    private static volatile Field loggedInField;
    private static volatile boolean reflectionFailed;

    /**
     * Checks the offlineauth {@code loggedIn} Set via reflection.
     * <p>
     * The field is looked up once and cached. If the lookup fails (offlineauth is
     * missing or changed, so no login can be seen), the failure is remembered and
     * every later check fails open. A found set that cannot be read refuses this check only.
     *
     * @return {@code true} when the player is authenticated (or reflection is unavailable)
     */
    private static boolean isOfflineAuthAuthenticated(ServerPlayer player) {
        if (reflectionFailed) return true;
        try {
            if (loggedInField == null) {
                synchronized (CommandLoginGuard.class) {
                    if (loggedInField == null) {
                        Class<?> cls = Class.forName("cn.alini.offlineauth.OfflineAuthHandler");
                        Field f = cls.getDeclaredField("loggedIn");
                        f.setAccessible(true);
                        loggedInField = f;
                    }
                }
            }
            @SuppressWarnings("unchecked")
            Set<String> loggedIn = (Set<String>) loggedInField.get(null);
            return loggedIn.contains(player.m_7755_().getString());
        } catch (Exception e) {
            if (loggedInField != null) return false;
            LOGGER.warn("[CommandLoginGuard] offlineauth reflection failed (failing open): {}", e.getMessage());
            reflectionFailed = true;
            return true;
        }
    }
}
