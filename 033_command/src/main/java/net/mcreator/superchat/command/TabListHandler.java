package net.mcreator.superchat.command;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.scores.PlayerTeam;
import net.minecraft.world.scores.Scoreboard;
import net.minecraft.world.scores.Team;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Sorts the TAB list by the configured rank order of LuckPerms groups by assigning players
 * to scoreboard teams with index-prefixed names.
 *
 * Team name format: "_spchat_" + 2-digit index + "_" + group name (max 8 chars)
 * Examples: _spchat_00_owner, _spchat_01_admin, _spchat_05_default
 *
 * Default rank order (index, lower = higher in TAB):
 *   0 = owner
 *   1 = admin
 *   2 = moderator
 *   3 = helper
 *   4 = vip
 *   5 = default (fallback)
 *
 * Groups missing from the rank order get the index after the last entry.
 */
@Mod.EventBusSubscriber
public class TabListHandler {

    private static final Logger LOGGER = LogManager.getLogger("SuperChat/TabList");
    private static final String TEAM_PREFIX = "_spchat_";

    @SubscribeEvent
    public static void onPlayerJoin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isEnabled()) return;
        assignTabTeam(player);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // No per-player cleanup here
    }

    /**
     * Resolves the player's LuckPerms primary group,
     * creates the weighted team if it doesn't exist,
     * and assigns the player to it.
     */
    public static void assignTabTeam(ServerPlayer player) {
        if (!isEnabled()) return;

        String group = getLuckPermsGroup(player);
        List<? extends String> rankOrder = List.of("owner", "admin", "moderator", "helper", "vip", "default");
        try { rankOrder = Configuespchat.TAB_RANK_ORDER.get(); } catch (Exception ignored) {}

        // Find index in rank order (lower = higher priority = shown first in TAB)
        int index = rankOrder.indexOf(group.toLowerCase());
        if (index == -1) index = rankOrder.size(); // Unknown groups go last

        String teamName = buildTeamName(index, group);
        Scoreboard scoreboard = getScoreboard();
        if (scoreboard == null) return;

        // Create team if it doesn't exist yet
        PlayerTeam team = scoreboard.m_83489_(teamName);
        if (team == null) {
            team = scoreboard.m_83492_(teamName);
            team.m_83353_(Component.m_237113_(""));
            team.m_83346_(Team.Visibility.ALWAYS);
            LOGGER.debug("[SuperChat] Created tab team: {}", teamName);
        }

        // Remove from any existing _spchat_ team first
        clearPlayerFromSpchatTeams(scoreboard, player.m_6302_());

        // Assign to the correct team
        scoreboard.m_6546_(player.m_6302_(), team);
        LOGGER.debug("[SuperChat] Assigned {} to team {} (group: {})", player.m_6302_(), teamName, group);
    }

    /**
     * Removes all _spchat_ teams from the scoreboard.
     */
    public static void cleanup() {
        Scoreboard scoreboard = getScoreboard();
        if (scoreboard == null) return;
        new ArrayList<>(scoreboard.m_83491_()).stream()
                .filter(t -> t.m_5758_().contains(TEAM_PREFIX))
                .forEach(scoreboard::m_83475_);
    }

    // ── Helpers ───────────────────────────────────────────

    /**
     * Reads the player's primary LuckPerms group via reflection
     * so there's no hard dependency if LuckPerms isn't installed.
     */
    private static String getLuckPermsGroup(ServerPlayer player) {
        try {
            Class<?> lpProvider = Class.forName("net.luckperms.api.LuckPermsProvider");
            Object lp = lpProvider.getMethod("get").invoke(null);
            Object userManager = lp.getClass().getMethod("getUserManager").invoke(lp);
            Object user = userManager.getClass()
                    .getMethod("getUser", UUID.class)
                    .invoke(userManager, player.m_20148_());
            if (user == null) return "default";
            Object primaryGroup = user.getClass().getMethod("getPrimaryGroup").invoke(user);
            if (primaryGroup == null) return "default";
            return primaryGroup.toString();
        } catch (ClassNotFoundException e) {
            // LuckPerms not installed
            return "default";
        } catch (Exception e) {
            LOGGER.warn("[SuperChat] Could not read LuckPerms group for {}: {}", player.m_6302_(), e.getMessage());
            return "default";
        }
    }

    private static boolean isEnabled() {
        try { return Configuespchat.TAB_SORT_ENABLED.get(); }
        catch (Exception ignored) { return false; }
    }

    private static Scoreboard getScoreboard() {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        return server != null ? server.m_129896_() : null;
    }

    private static String buildTeamName(int index, String group) {
        // Format: "_spchat_" + 2-digit index + "_" + group name cut to 8 chars
        String shortGroup = group.length() > 8 ? group.substring(0, 8) : group;
        return String.format("%s%02d_%s", TEAM_PREFIX, index, shortGroup);
    }

    private static void clearPlayerFromSpchatTeams(Scoreboard scoreboard, String playerName) {
        scoreboard.m_83491_().stream()
                .filter(t -> t.m_5758_().contains(TEAM_PREFIX))
                .filter(t -> t.m_6809_().contains(playerName))
                .findFirst()
                .ifPresent(t -> scoreboard.m_6519_(playerName, t));
    }
}
