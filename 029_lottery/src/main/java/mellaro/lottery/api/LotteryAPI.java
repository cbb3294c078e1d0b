package mellaro.lottery.api;

import mellaro.lottery.scheduler.LotteryDrawEngine;
import mellaro.lottery.storage.LotteryWSD;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Static utility class providing a Java API surface for other mods
 * and internal callers.
 *
 * All methods are safe to call before the server has started; they return
 * neutral values (0, false, empty Optional) rather than throwing NPEs.
 */
public final class LotteryAPI
{
    /**
     * Never instantiated; all members are static.
     */
    private LotteryAPI() { /* utility class */ }

    // ── Pot management ─────────────────────────────────────────────────────

    /**
     * Adds {@code amount} to the lottery pot without deducting from any player.
     *
     * @param amount must be &gt; 0
     * @return {@code true} if the pot was updated, {@code false} if the amount
     *         is not positive or the server is not running
     */
    public static boolean addToPot(double amount)
    {
        // Zero and negative amounts are refused before the server lookup, so they return false
        // even when no server is running.
        if (amount <= 0) return false;
        // Null when no server is running. Every method here checks for it and returns a neutral
        // value instead of throwing.
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;
        LotteryDrawEngine.addToPot(server, amount);
        return true;
    }

    /**
     * Credits {@code tickets} tickets to the given player for the current round
     * without deducting any currency. Useful for quest rewards or bonus events.
     *
     * @param playerUUID the target player's UUID
     * @param tickets    number of tickets to add; must be &ge; 1
     * @return {@code true} on success, {@code false} if the arguments are invalid
     *         or the server is not running
     */
    public static boolean addTickets(UUID playerUUID, int tickets)
    {
        // A null UUID or a count below 1 never reaches the draw engine.
        if (playerUUID == null || tickets < 1) return false;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return false;
        // If no profile is found for the UUID, its string form is passed as the name, so a
        // non-null name is always recorded.
        String name = server.m_129927_()
                .m_11002_(playerUUID)
                .map(com.mojang.authlib.GameProfile::getName)
                .orElse(playerUUID.toString());
        LotteryDrawEngine.addTicketsFree(server, playerUUID, name, tickets);
        return true;
    }

    // ── Query ──────────────────────────────────────────────────────────────

    /**
     * Returns the current lottery pot balance in credits. Returns 0.0 if the
     * server is not running.
     */
    public static double getPot()
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return 0.0;
        // Read-only; the pot is not changed.
        return LotteryWSD.get(server).pot;
    }

    /**
     * Returns the total number of tickets bought in the current round, across
     * all players. Returns 0 if the server is not running.
     */
    public static long getTotalTickets()
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return 0L;
        return LotteryWSD.get(server).getTotalTickets();
    }

    /**
     * Returns the number of tickets held by {@code playerUUID} in the current
     * round. Returns 0 if the player has no tickets or the server is not running.
     */
    public static long getTicketsForPlayer(UUID playerUUID)
    {
        if (playerUUID == null) return 0L;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return 0L;
        return LotteryWSD.get(server).getTicketsForPlayer(playerUUID);
    }

    /**
     * Returns the UUID of the most recent lottery winner, or
     * {@link Optional#empty()} if no draw has been won yet or the server is
     * not running.
     */
    public static Optional<UUID> getLastWinnerUUID()
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return Optional.empty();
        // lastWinnerUUID can be null before the first win, and ofNullable turns that into empty.
        return Optional.ofNullable(LotteryWSD.get(server).lastWinnerUUID);
    }

    // ── Draw trigger ───────────────────────────────────────────────────────

    /**
     * Triggers an immediate lottery draw.
     *
     * @return {@code Optional} containing the winner's UUID if the draw named
     *         a winner, or {@code empty} otherwise or if the server is not running.
     */
    public static Optional<UUID> triggerDraw()
    {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return Optional.empty();
        // Runs the draw on the calling thread and returns the engine's result unchanged.
        return LotteryDrawEngine.executeDraw(server);
    }
}
