package mellaro.lottery.scheduler;

import com.mojang.authlib.GameProfile;

import mellaro.lottery.api.event.LotteryPotChangedEvent;
import mellaro.lottery.api.event.LotteryRolloverEvent;
import mellaro.lottery.api.event.LotteryTicketsAddedEvent;
import mellaro.lottery.api.event.LotteryWinnerEvent;
import mellaro.lottery.economy.LotteryWallet;
import mellaro.lottery.setup.LotteryConfig;
import mellaro.lottery.storage.LotteryWSD;
import mellaro.money.api.MoneyManager;

import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Core lottery logic: draw engine, ticket purchasing, donations, and state management.
 */
public final class LotteryDrawEngine {

    private static final Logger LOGGER = LoggerFactory.getLogger("dicemclottery");
    private static final DecimalFormat MONEY_FMT = new DecimalFormat("#,##0.00");

    private LotteryDrawEngine() {}

    // -------------------------------------------------------------------------
    // Account type helper
    // -------------------------------------------------------------------------

    /**
     * Returns the account type {@link ResourceLocation} read from config.
     * All money operations use this value.
     * Defaults to {@code dicemcmm:player} if the config value is malformed.
     */
    public static ResourceLocation accountType() {
        String raw = LotteryConfig.ACCOUNT_TYPE.get();
        // The limit of 2 splits only at the first colon, so "a:b:c" gives namespace "a" and path
        // "b:c". A value with no colon falls back to dicemcmm:player.
        String[] parts = raw.split(":", 2);
        if (parts.length == 2) {
            return new ResourceLocation(parts[0], parts[1]);
        }
        return new ResourceLocation("dicemcmm", "player");
    }

    /** Formats a double using the #,##0.00 pattern. */
    public static String fmt(double value) {
        // For example, 1234.5 formats as "1,234.50", and 0 formats as "0.00".
        return MONEY_FMT.format(value);
    }

    // -------------------------------------------------------------------------
    // Broadcast
    // -------------------------------------------------------------------------

    /** Sends {@code message} to every currently online player and logs it to console. */
    public static void broadcastAll(MinecraftServer server, String message) {
        Component comp = Component.m_237113_(message);
        server.m_6846_().m_11314_().forEach(p -> p.m_213846_(comp));
        LOGGER.info("[dicemclottery] {}", message);
    }

    // -------------------------------------------------------------------------
    // Scheduled draw
    // -------------------------------------------------------------------------

    /**
     * Runs the hourly weighted random draw.
     *
     * <ul>
     *   <li>If no tickets were sold: the pot rolls over to the next round.</li>
     *   <li>Otherwise: one ticket is picked at random (weighted by ticket count).
     *       The winner receives the full pot, the round resets, and the result is announced.</li>
     *   <li>If crediting the winner fails, the pot and tickets are kept.</li>
     * </ul>
     *
     * @param server the server instance
     * @return the winner's UUID, or empty if no winner this round
     */
    public static Optional<UUID> executeDraw(MinecraftServer server) {
        LotteryWSD state = LotteryWSD.get(server);
        ResourceLocation acctType = accountType();

        // ---- No tickets: roll over the pot ----
        if (state.ticketMap.isEmpty()) {
            double pot = state.pot;
            state.totalRoundsPlayed++;
            state.clearTickets();
            state.m_77762_();

            int roundsWithoutWinner = computeRoundsWithoutWinner(state);
            broadcastAll(server,
                "[Lottery] No tickets were purchased this round. Pot rolls over! Current pot: $" + fmt(pot));

            MinecraftForge.EVENT_BUS.post(new LotteryRolloverEvent(pot, roundsWithoutWinner));
            MinecraftForge.EVENT_BUS.post(new LotteryPotChangedEvent(
                pot, pot, LotteryPotChangedEvent.PotChangeReason.ROLLOVER));
            return Optional.empty();
        }

        // ---- Compute total ticket weight ----
        long totalTickets = 0;
        // Counts of zero or below carry no weight, so a player with such an entry can never be
        // drawn.
        for (long cnt : state.ticketMap.values()) {
            if (cnt > 0) totalTickets += cnt;
        }

        if (totalTickets <= 0) {
            // Defensive: ticketMap non-empty but all counts are zero/negative
            LOGGER.warn("[dicemclottery] ticketMap non-empty but totalTickets=0 — forcing rollover.");
            double pot = state.pot;
            state.totalRoundsPlayed++;
            state.clearTickets();
            state.m_77762_();
            broadcastAll(server,
                "[Lottery] No valid tickets found this round. Pot rolls over! Current pot: $" + fmt(pot));

            MinecraftForge.EVENT_BUS.post(new LotteryRolloverEvent(pot, computeRoundsWithoutWinner(state)));
            MinecraftForge.EVENT_BUS.post(new LotteryPotChangedEvent(
                pot, pot, LotteryPotChangedEvent.PotChangeReason.ROLLOVER));
            return Optional.empty();
        }

        // ---- Weighted random selection ----
        Random  rng          = new SecureRandom();
        // The index is uniform over 0..totalTickets-1, so each ticket has equal odds. With A
        // holding 3 and B holding 2 (total 5), index 0-2 picks A and 3-4 picks B.
        long    winningIndex = (long)(rng.nextLong(totalTickets)); // 0 .. totalTickets-1
        UUID    winnerUUID   = null;
        long    cumulative   = 0;

        for (Map.Entry<UUID, Long> entry : state.ticketMap.entrySet()) {
            long cnt = entry.getValue();
            // This must skip the same non-positive counts that were left out of the sum above, or
            // cumulative would not line up with totalTickets and no entry could be picked.
            if (cnt <= 0) continue;
            cumulative += cnt;
            if (winningIndex < cumulative) {
                winnerUUID = entry.getKey();
                break;
            }
        }

        // The draw loop only leaves this null if the summed weights and the loop disagree. The
        // fallback picks the map's first key, whose order depends on the map.
        if (winnerUUID == null) {
            // Safety fallback — should never happen with valid ticketMap data
            winnerUUID = state.ticketMap.keySet().iterator().next();
            LOGGER.warn("[dicemclottery] winnerUUID was null after draw loop; using first entry as fallback.");
        }

        // ---- Resolve winner name (may be offline) ----
        String  winnerName = resolvePlayerName(server, winnerUUID, state);
        double  wonAmount  = state.pot;

        // ---- Credit winner via MoneyManager API ----
        boolean success = MoneyManager.get().changeBalance(acctType, winnerUUID, wonAmount);

        // State changes only after the credit succeeds. On failure the pot, tickets and
        // totalRoundsPlayed stay as they were, and the next draw uses the same entries.
        if (success) {
            // Nothing changes the pot between reading wonAmount and here, so prevPot equals the
            // amount paid out.
            double prevPot = state.pot;

            // Update persistent state
            state.lastWinnerUUID  = winnerUUID;
            state.lastWinnerName  = winnerName;
            state.lastWinTime     = System.currentTimeMillis();
            state.lastWinAmount   = wonAmount;
            state.pot             = 0;
            state.totalRoundsPlayed++;
            state.clearTickets();
            state.m_77762_();

            String msg = "[Lottery] \uD83C\uDF89 " + winnerName + " won $" + fmt(wonAmount) + "!";
            // The flag only decides between chat and the log for this line. The scheduler's hourly
            // summary is broadcast either way.
            if (LotteryConfig.BROADCAST_WINNER.get()) {
                broadcastAll(server, msg);
            } else {
                LOGGER.info("[dicemclottery] Draw result: {}", msg);
            }

            MinecraftForge.EVENT_BUS.post(new LotteryWinnerEvent(winnerUUID, winnerName, wonAmount));
            MinecraftForge.EVENT_BUS.post(new LotteryPotChangedEvent(
                prevPot, 0, LotteryPotChangedEvent.PotChangeReason.WIN_RESET));

            return Optional.of(winnerUUID);

        } else {
            // MoneyManager credit failed — log loudly, keep pot, alert players
            LOGGER.error("[dicemclottery] Failed to credit lottery winner {} ({}). Pot retained at ${}.",
                winnerName, winnerUUID, fmt(wonAmount));
            broadcastAll(server,
                "[Lottery] ERROR: Failed to credit winner " + winnerName + ". Pot retained. Check server logs.");
            // A failed credit returns empty like a rollover, so the hourly summary reports "No
            // winner" even though the pot was kept.
            return Optional.empty();
        }
    }

    // -------------------------------------------------------------------------
    // Hourly stats broadcast
    // -------------------------------------------------------------------------

    public static void broadcastHourlyStats(MinecraftServer server,
                                             boolean hadWinner,
                                             String winnerName,
                                             double wonAmount) {
        LotteryWSD state = LotteryWSD.get(server);

        // Stats are read after the draw, so after a win Pot shows 0 and Tickets shows 0 sold for
        // the new round.
        broadcastComp(server, header("Hourly Lottery Draw"));
        broadcastComp(server, row("Pot:        ", "$" + fmt(state.pot)));
        broadcastComp(server, row("Tickets:    ", state.getTotalTickets() + " sold this round"));
        // A winner flag without a name still prints "No winner".
        if (hadWinner && winnerName != null) {
            broadcastComp(server, row("Winner:     ", winnerName + " won $" + fmt(wonAmount) + "!"));
        } else {
            broadcastComp(server, row("Winner:     ", "No winner"));
        }
        // This is fixed text, not computed from the scheduler's timestamp.
        broadcastComp(server, row("Next draw:  ", "in ~60 minutes"));
        broadcastComp(server, footer());
    }

    // --- Formatting helpers ---

    private static MutableComponent header(String title) {
        return Component.m_237113_("=== ")
            .m_130940_(ChatFormatting.GOLD)
            .m_7220_(Component.m_237113_(title).m_130940_(ChatFormatting.AQUA))
            .m_7220_(Component.m_237113_(" ===").m_130940_(ChatFormatting.GOLD));
    }

    private static MutableComponent row(String label, String value) {
        return Component.m_237113_("• ").m_130940_(ChatFormatting.DARK_GRAY)
            .m_7220_(Component.m_237113_(label).m_130940_(ChatFormatting.YELLOW))
            .m_7220_(Component.m_237113_(value).m_130940_(ChatFormatting.GREEN));
    }

    private static MutableComponent footer() {
        return Component.m_237113_("========================").m_130940_(ChatFormatting.GOLD);
    }

    private static void broadcastComp(MinecraftServer server, Component comp) {
        server.m_6846_().m_11314_().forEach(p -> p.m_213846_(comp));
        LOGGER.info("[dicemclottery] {}", comp.getString());
    }

    // -------------------------------------------------------------------------
    // Ticket purchasing
    // -------------------------------------------------------------------------

    /**
     * Attempts to buy ticket(s) for {@code player}.
     *
     * <ul>
     *   <li>Returns false if {@code count} is below one; clamps it to {@code MAX_TICKETS_PER_PURCHASE}.</li>
     *   <li>Enforces a per-player per-round cap via {@code MAX_TICKETS_PER_PLAYER}.</li>
     *   <li>If the player cannot afford the full requested amount, buys as many as
     *       they can afford (minimum one). If they cannot afford even one, returns false.</li>
     *   <li>Debits via {@link LotteryWallet} and fires {@link LotteryTicketsAddedEvent}
     *       + {@link LotteryPotChangedEvent}.</li>
     * </ul>
     *
     * @param server the server instance
     * @param player the purchasing player
     * @param count  desired number of tickets (clamped automatically)
     * @return {@code true} if a purchase succeeded; {@code false} on any hard failure
     */
    public static boolean buyTickets(MinecraftServer server, ServerPlayer player, int count) {
        if (count < 1) return false;

        double ticketPrice = LotteryConfig.TICKET_PRICE.get();
        ResourceLocation acctType = accountType();
        LotteryWSD state = LotteryWSD.get(server);

        // Clamp count to per-purchase limit
        int maxPerPurchase = LotteryConfig.MAX_TICKETS_PER_PURCHASE.get();
        if (count > maxPerPurchase) {
            player.m_213846_(Component.m_237113_(
                "You may only buy up to " + maxPerPurchase + " ticket(s) per command (you requested "
                + count + "). Clamping."));
            count = maxPerPurchase;
        }

        // Enforce per-player per-round cap
        long alreadyHeld = state.getTicketsForPlayer(player.m_20148_());
        long maxPerPlayer = LotteryConfig.MAX_TICKETS_PER_PLAYER.get();
        // For example, with a cap of 10 and 7 already held, remaining is 3, and a request for 5 is
        // cut to 3.
        long remaining = maxPerPlayer - alreadyHeld;
        if (remaining <= 0) {
            player.m_213846_(Component.m_237113_(
                "You have reached the per-round ticket limit (" + maxPerPlayer + " ticket(s)). No tickets purchased."));
            return false;
        }
        if (count > remaining) {
            // Here remaining is below count, which is an int, so the min only keeps the narrowing
            // cast in range.
            count = (int) Math.min(remaining, Integer.MAX_VALUE);
            player.m_213846_(Component.m_237113_(
                "Clamped to " + count + " ticket(s) — you are now at the per-round limit."));
        }

        // Check affordability — buy as many as possible if full request can't be met
        double currentBalance = LotteryWallet.balance(player, acctType);
        // A balance below one ticket's price fails without a message to the player.
        if (currentBalance < ticketPrice) {
            return false; // can't afford even one
        }

        double totalCost = count * ticketPrice;
        if (currentBalance < totalCost) {
            // For example, a balance of 25 at price 10 buys 2 tickets for $20. Because the balance
            // covers at least one ticket, the quotient is at least 1 anyway.
            int affordable = Math.max(1, (int)(currentBalance / ticketPrice));
            if (affordable < count) {
                count = affordable;
                totalCost = count * ticketPrice;
                player.m_213846_(Component.m_237113_(
                    "Insufficient funds for that many tickets. Buying " + count + " instead ($" + fmt(totalCost) + ")."));
            }
        }

        // Debit via LotteryWallet (routes through the configured account type)
        boolean charged = LotteryWallet.debit(player, acctType, totalCost);
        // The debit happens before any state change, so a refused debit leaves tickets and pot
        // untouched.
        if (!charged) return false;

        // Add tickets to state
        state.ticketMap.merge(player.m_20148_(), (long) count, Long::sum);
        // This lifetime counter includes free tickets too, and resetLottery leaves it as is.
        state.totalTicketsAllTime += count;

        // Update pot
        double prevPot = state.pot;
        state.pot += totalCost;
        state.m_77762_();

        // Fire events
        MinecraftForge.EVENT_BUS.post(new LotteryPotChangedEvent(
            prevPot, state.pot, LotteryPotChangedEvent.PotChangeReason.TICKET_PURCHASE));

        // The merge above guarantees an entry for this player, so the unboxing here cannot meet a
        // missing key.
        long playerTotal = state.ticketMap.get(player.m_20148_());
        player.m_213846_(Component.m_237113_(
            "Purchased " + count + " ticket(s) for $" + fmt(totalCost)
            + ". You now have " + playerTotal + " ticket(s)."));

        // The last argument is true for paid tickets here and false in addTicketsFree.
        MinecraftForge.EVENT_BUS.post(new LotteryTicketsAddedEvent(
            player.m_20148_(), count, playerTotal, true));

        return true;
    }

    // -------------------------------------------------------------------------
    // Donation
    // -------------------------------------------------------------------------

    /**
     * Donates {@code amount} from {@code player} into the lottery pot.
     * Does not grant tickets.
     *
     * @param server the server instance
     * @param player the donating player
     * @param amount donation amount (must be positive)
     * @return {@code true} on success
     */
    public static boolean donate(MinecraftServer server, ServerPlayer player, double amount) {
        // Zero and negative amounts are rejected before any balance lookup or debit.
        if (amount <= 0) return false;

        ResourceLocation acctType = accountType();
        double currentBalance = LotteryWallet.balance(player, acctType);
        // The full amount must be covered up front; donations are never reduced to fit the
        // balance.
        if (currentBalance < amount) return false;

        boolean charged = LotteryWallet.debit(player, acctType, amount);
        if (!charged) return false;

        LotteryWSD state = LotteryWSD.get(server);
        double prevPot = state.pot;
        state.pot += amount;
        state.m_77762_();

        player.m_213846_(Component.m_237113_(
            "You donated $" + fmt(amount) + " to the lottery pot. New pot: $" + fmt(state.pot)));

        MinecraftForge.EVENT_BUS.post(new LotteryPotChangedEvent(
            prevPot, state.pot, LotteryPotChangedEvent.PotChangeReason.DONATION));

        return true;
    }

    // -------------------------------------------------------------------------
    // Admin helpers
    // -------------------------------------------------------------------------

    /**
     * Adds {@code amount} to the pot without charging any player (admin infusion).
     * Does NOT grant tickets.
     */
    public static void addToPot(MinecraftServer server, double amount) {
        LotteryWSD state = LotteryWSD.get(server);
        double prev = state.pot;
        // The amount is added as given, with no range check.
        state.pot += amount;
        state.m_77762_();
        MinecraftForge.EVENT_BUS.post(new LotteryPotChangedEvent(
            prev, state.pot, LotteryPotChangedEvent.PotChangeReason.ADMIN_ADD));
    }

    /**
     * Grants {@code count} free tickets to the specified player (admin).
     * Does NOT change the pot.
     */
    public static void addTicketsFree(MinecraftServer server, UUID playerUUID, String playerName, int count) {
        LotteryWSD state = LotteryWSD.get(server);
        // The count is merged as given, with no per-player or per-purchase cap, and the pot is
        // left unchanged.
        state.ticketMap.merge(playerUUID, (long) count, Long::sum);
        state.totalTicketsAllTime += count;
        state.m_77762_();

        long playerTotal = state.ticketMap.get(playerUUID);
        MinecraftForge.EVENT_BUS.post(new LotteryTicketsAddedEvent(playerUUID, count, playerTotal, false));
    }

    /**
     * Resets the current round: clears all tickets and sets the pot back to 0.
     * Does NOT reset lifetime stats (totalRoundsPlayed, totalTicketsAllTime).
     */
    public static void resetLottery(MinecraftServer server) {
        LotteryWSD state = LotteryWSD.get(server);
        double clearedPot = state.pot;
        long clearedTickets = state.getTotalTickets();
        // The pot is cleared without refunds and without posting any pot or ticket event; only a
        // log line records it.
        state.pot = 0;
        state.clearTickets();
        state.m_77762_();
        LOGGER.info("[dicemclottery] Lottery reset by admin — cleared pot: ${}, tickets: {}",
            fmt(clearedPot), clearedTickets);
    }

    // -------------------------------------------------------------------------
    // Utility
    // -------------------------------------------------------------------------

    private static String resolvePlayerName(MinecraftServer server, UUID uuid, LotteryWSD state) {
        // Try online player first
        ServerPlayer online = server.m_6846_().m_11259_(uuid);
        // Lookup order is online player, then the cached last-winner name, then the profile cache,
        // and finally the UUID string.
        if (online != null) {
            return online.m_36316_().getName();
        }
        // Fall back to cached name from last win
        if (uuid.equals(state.lastWinnerUUID) && state.lastWinnerName != null) {
            return state.lastWinnerName;
        }
        // Try the player profile cache
        return server.m_129927_().m_11002_(uuid)
            .map(GameProfile::getName)
            .orElse(uuid.toString());
    }

    /** Rounds without a winner, approximated by totalRoundsPlayed capped to the int range. */
    private static int computeRoundsWithoutWinner(LotteryWSD state) {
        // totalRoundsPlayed counts every round, including won ones, so this is an upper bound
        // capped at Integer.MAX_VALUE.
        return (int) Math.min(state.totalRoundsPlayed, Integer.MAX_VALUE);
    }
}
