/*
 * Tests the lottery mod against a real server: buying and donating through the bridged bank, info
 * and draws, config reload, console-only admin commands, the hourly scheduler, the teleport fee,
 * quest coin hand-ins, saved state, the API and the wallet. Each test starts a fresh TestServer
 * and registers a listener on the Forge event bus that records every event whose class sits under
 * the mellaro.lottery package; both are undone after the test. Chat commands go through host.chat
 * as a player and console commands through host.run, each returning output lines that tests search
 * for exact messages.
 */
package mellaro.lottery;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Consumer;

import host.TestServer;
import io.github.lightman314.lightmanscurrency.api.money.bank.reference.builtin.PlayerBankReference;
import mellaro.lottery.api.LotteryAPI;
import mellaro.lottery.api.event.LotteryPotChangedEvent;
import mellaro.lottery.api.event.LotteryRolloverEvent;
import mellaro.lottery.api.event.LotteryTicketsAddedEvent;
import mellaro.lottery.api.event.LotteryWinnerEvent;
import mellaro.lottery.economy.LotteryWallet;
import mellaro.lottery.scheduler.HourlyDrawScheduler;
import mellaro.lottery.setup.LotteryConfig;
import mellaro.lottery.storage.LotteryWSD;
import mellaro.money.MoneyMod;
import mellaro.money.api.MoneyManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LotteryTest {
    /**
     * Account type key under which player balances are read and changed through MoneyManager.
     */
    private static final ResourceLocation PLAYER = MoneyMod.AcctTypes.PLAYER.key;
    private TestServer host;
    private final List<Event> events = new ArrayList<>();
    /**
     * Filtering by package keeps other events out of the list, so checks like anyMatch only see
     * lottery events.
     */
    private final Consumer<Event> recorder = e -> {
        if (e.getClass().getPackageName().startsWith("mellaro.lottery")) events.add(e);
    };

    @BeforeEach
    void start() {
        host = TestServer.start();
        MinecraftForge.EVENT_BUS.addListener(recorder);
    }

    @AfterEach
    void stop() {
        // The event bus is a static field that outlives each server, so without unregistering, a
        // listener from an earlier test would keep adding to its own list.
        MinecraftForge.EVENT_BUS.unregister(recorder);
        host.close();
    }

    private ServerPlayer rich(String name, double credits) {
        ServerPlayer p = host.join(name);
        MoneyManager.get().changeBalance(PLAYER, p.m_20148_(), credits);
        return p;
    }

    private double balance(ServerPlayer p) {
        return MoneyManager.get().getBalance(PLAYER, p.m_20148_());
    }

    private LotteryWSD state() {
        return LotteryWSD.get(host.server);
    }

    /** The player's coins in the Lightman's bank, in core units (4 to a credit). */
    private long bankCore(ServerPlayer p) {
        // Sums the core value of every stored money value, so 10 credits read back as 40.
        return PlayerBankReference.of(p).get().getMoneyStorage().allValues().stream().mapToLong(v -> v.getCoreValue()).sum();
    }

    // EltaVia's money bridge is part of the program: MellaRo player balances are the Lightman's bank (whole credits) plus
    // the MellaRo remainder, so credits given through MoneyManager land in the bank, and the wallet takes them through
    // MellaRo alone.

    @Test
    void buyingTicketsTakesThePriceFromTheBridgedBankCoins() {
        ServerPlayer alex = rich("BuyAlex", 10);
        assertEquals(40L, bankCore(alex));
        List<String> out = host.chat("BuyAlex", "/lottery buy 3");
        assertTrue(out.contains("[to BuyAlex] Purchased 3 ticket(s) for $3.00. You now have 3 ticket(s)."), out::toString);
        // Three tickets at the $1.00 price: 10 - 3 = 7 credits remain, and 40 - 3 × 4 = 28 core
        // units are left in the bank.
        assertEquals(7.0, balance(alex), 1e-9);
        assertEquals(28L, bankCore(alex));
        assertEquals(3.0, state().pot, 1e-9);
        assertEquals(3L, state().getTicketsForPlayer(alex.m_20148_()));
        // Bought tickets fire a tickets-added event with chargedCredits set; the API test checks
        // the opposite case.
        assertTrue(events.stream().anyMatch(e -> e instanceof LotteryTicketsAddedEvent t && t.chargedCredits), events::toString);
    }

    @Test
    void buyingIsCappedByFundsAndByThePerPlayerLimit() {
        // 2.5 credits are 2 whole credits as 8 bank core units plus 0.50 left over, enough for
        // only 2 tickets.
        ServerPlayer poor = rich("CapPoor", 2.5);
        List<String> out = host.chat("CapPoor", "/lottery buy 5");
        // 2 credits in the bank and 0.50 in MellaRo buy 2 tickets
        assertTrue(out.contains("[to CapPoor] Insufficient funds for that many tickets. Buying 2 instead ($2.00)."), out::toString);
        assertEquals(2L, state().getTicketsForPlayer(poor.m_20148_()));
        // The bank is emptied while the 0.50 remainder stays, as it cannot pay for a whole ticket.
        assertEquals(0.5, balance(poor), 1e-9);
        assertEquals(0L, bankCore(poor));
        out = host.chat("CapPoor", "/lottery buy 1");
        // With 0.50 left even a single ticket fails, and tickets and balance stay as they were.
        assertTrue(out.contains("[to CapPoor] Insufficient funds. 1 ticket(s) cost $1.00."), out::toString);
        assertEquals(2L, state().getTicketsForPlayer(poor.m_20148_()));
        assertEquals(0.5, balance(poor), 1e-9);

        ServerPlayer capped = rich("CapFull", 100);
        // Admin tickets are free, so this player holds 3 tickets and still has all 100 credits.
        host.run("lottery admin addtickets CapFull 3");
        // The limit is lowered to 4 and restored in the finally block, since the config value is
        // static and would otherwise carry into later tests.
        LotteryConfig.MAX_TICKETS_PER_PLAYER.set(4);
        try {
            out = host.chat("CapFull", "/lottery buy 3");
            // Asking for 3 with 3 held and a limit of 4 is clamped to 1 ticket, charged at $1.00,
            // which leaves 99 credits.
            assertTrue(out.contains("[to CapFull] Clamped to 1 ticket(s) — you are now at the per-round limit."), out::toString);
            out = host.chat("CapFull", "/lottery buy 1");
            assertTrue(out.stream().anyMatch(l -> l.contains("per-round ticket limit (4 ticket(s))")), out::toString);
            assertEquals(4L, state().getTicketsForPlayer(capped.m_20148_()));
            assertEquals(99.0, balance(capped), 1e-9);
        } finally {
            LotteryConfig.MAX_TICKETS_PER_PLAYER.set(100_000);
        }
        // The count argument has a minimum of 1, so 0 fails at parsing with the command system's
        // standard message.
        assertTrue(host.chat("CapFull", "/lottery buy 0").stream().anyMatch(l -> l.contains("Integer must not be less than 1")));
    }

    @Test
    void donatingTakesTheAmountFromTheBridgedBankCoins() {
        ServerPlayer alex = rich("DonAlex", 5);
        List<String> out = host.chat("DonAlex", "/lottery donate 2");
        assertTrue(out.contains("[to DonAlex] You donated $2.00 to the lottery pot. New pot: $2.00"), out::toString);
        // 5 - 2 = 3 credits remain, which is 12 core units, and the pot holds the $2.00.
        assertEquals(3.0, balance(alex), 1e-9);
        assertEquals(12L, bankCore(alex));
        out = host.chat("DonAlex", "/lottery donate 3.5");
        // $3.50 exceeds the 3 credits left, so the donation is refused whole rather than reduced
        // as a purchase is.
        assertTrue(out.contains("[to DonAlex] Insufficient funds to donate $3.50."), out::toString);
        assertEquals(2.0, state().pot, 1e-9);
        assertEquals(3.0, balance(alex), 1e-9);
    }

    @Test
    void infoShowsPotTicketsAndLastWinner() {
        rich("InfoAlex", 0);
        host.run("lottery admin addpot 10");
        host.run("lottery admin addtickets InfoAlex 3");
        // execute as runs the command with the player as its source, so the replies come back
        // addressed to that player without going through chat.
        List<String> out = host.run("execute as InfoAlex run lottery info");
        assertTrue(out.contains("[to InfoAlex] Current Pot:   $10.00"), out::toString);
        assertTrue(out.contains("[to InfoAlex] Your Tickets:  3"), out::toString);
        assertTrue(out.contains("[to InfoAlex] Last Winner:   No winner yet"), out::toString);
        host.run("lottery draw");
        out = host.run("execute as InfoAlex run lottery info");
        // The player held every ticket, so the draw paid them the whole $10.00; only the start of
        // the line is matched.
        assertTrue(out.stream().anyMatch(l -> l.startsWith("[to InfoAlex] Last Winner:   InfoAlex ($10.00 · ")), out::toString);
    }

    @Test
    void drawPaysThePotToATicketHolderOrRollsOver() {
        host.run("lottery draw");
        // With no tickets sold the draw has no winner to pick and fires a rollover event instead.
        assertTrue(events.stream().anyMatch(e -> e instanceof LotteryRolloverEvent));

        ServerPlayer alex = host.join("DrawAlex");
        host.run("lottery admin addpot 12");
        host.run("lottery admin addtickets DrawAlex 2");
        host.run("lottery draw");
        // The only ticket holder wins the full $12.00 pot, after which pot and tickets are back to
        // zero.
        assertEquals(12.0, balance(alex), 1e-9);
        assertEquals(0.0, state().pot, 1e-9);
        assertEquals(0L, state().getTotalTickets());
        assertEquals(alex.m_20148_(), state().lastWinnerUUID);
        assertTrue(events.stream().anyMatch(e -> e instanceof LotteryWinnerEvent w && w.amountWon == 12.0));

        List<String> out = host.chat("DrawAlex", "/lottery draw");
        // A player cannot run draw from chat; the rejection may read as an unknown command or as
        // an incorrect argument, so either is accepted.
        assertTrue(out.stream().anyMatch(l -> l.contains("Unknown command") || l.contains("Incorrect argument")), out::toString);
    }

    @Test
    void reloadReadsTheConfigFileAgain() throws Exception {
        // The server config file in the host directory; the loop checks that every expected key is
        // written there.
        Path file = host.dir.resolve("config/dicemclottery-server.toml");
        String toml = Files.readString(file);
        for (String key : List.of("ticket_price", "min_pot", "broadcast_winner", "max_tickets_per_purchase", "max_tickets_per_player", "account_type"))
            assertTrue(toml.contains(key + " ="), key);
        // Only the price line changes, and the reload command must pick it up without a restart.
        Files.writeString(file, toml.replace("ticket_price = 1.0", "ticket_price = 2.5"));
        List<String> out = host.run("lottery reload");
        assertTrue(out.contains("Lottery config reloaded."), out::toString);
        assertEquals(2.5, LotteryConfig.TICKET_PRICE.get(), 1e-9);
        // The original text is written back and reloaded so the price is 1.0 again for later
        // tests.
        Files.writeString(file, toml);
        host.run("lottery reload");
        assertEquals(1.0, LotteryConfig.TICKET_PRICE.get(), 1e-9);
    }

    @Test
    void adminCommandsAreForTheConsoleOnly() {
        host.join("AdmAlex");
        host.run("op AdmAlex");
        List<String> out = host.chat("AdmAlex", "/lottery admin addpot 5");
        // Being op is not enough: the admin branch refuses a player as source.
        assertTrue(out.contains("[to AdmAlex] This command may only be run from console or RCON."), out::toString);
        assertEquals(0.0, state().pot, 1e-9);
        // An unknown player name is reported instead of adding tickets.
        assertTrue(host.run("lottery admin addtickets Nobody 2").contains("Unknown player: Nobody"));
        host.run("lottery admin addpot 5");
        host.run("lottery admin addtickets AdmAlex 4");
        assertEquals(4L, state().getTotalTickets());
        out = host.run("lottery admin reset");
        // Reset reports what it cleared: the $5.00 pot and the 4 tickets added just above.
        assertTrue(out.contains("Lottery reset. Cleared pot: $5.00, cleared tickets: 4."), out::toString);
        assertEquals(0.0, state().pot, 1e-9);
    }

    @Test
    void hourlySchedulerDrawsOnceAnHourHasPassed() throws Exception {
        host.join("HourAlex");
        host.run("lottery admin addpot 3");
        host.run("lottery admin addtickets HourAlex 1");
        // A new scheduler is driven directly with hand-made tick events, so the test decides when
        // each tick happens.
        HourlyDrawScheduler scheduler = new HourlyDrawScheduler();
        TickEvent.ServerTickEvent end = new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, host.server);
        scheduler.onServerTick(end);
        // The first end-phase tick does not draw yet, so the pot stays at 3.
        assertEquals(3.0, state().pot, 1e-9);
        Field last = HourlyDrawScheduler.class.getDeclaredField("lastDrawTime");
        last.setAccessible(true);
        // Moves the last draw 61 minutes into the past, one minute beyond an hour.
        last.setLong(scheduler, System.currentTimeMillis() - 61 * 60_000L);
        scheduler.onServerTick(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, host.server));
        // A start-phase tick does not draw even with the hour passed; only the end-phase tick
        // below does.
        assertEquals(3.0, state().pot, 1e-9);
        // Remembers the log size so the winner message is looked for only among lines printed from
        // the draw on.
        int from = host.lines().size();
        scheduler.onServerTick(end);
        assertEquals(0.0, state().pot, 1e-9);
        assertTrue(host.lines().subList(from, host.lines().size()).contains("[to HourAlex] • Winner:     HourAlex won $3.00!"));
    }

    @Test
    void teleportCommandsCostOneCreditThatGoesToThePot() {
        ServerPlayer alex = rich("TpAlex", 3);
        host.join("TpBob");
        List<String> out = host.chat("TpAlex", "/tpa TpBob");
        assertTrue(out.contains("[to TpAlex] §e[Lottery] $1.00 teleport fee charged — added to the lottery pot!"), out::toString);
        // The $1.00 fee comes out of 3 credits and goes into the pot.
        assertEquals(2.0, balance(alex), 1e-9);
        assertEquals(1.0, state().pot, 1e-9);
        out = host.chat("TpBob", "/tpa TpAlex");
        assertTrue(out.stream().anyMatch(l -> l.contains("Insufficient funds! /tpa costs $1.00")), out::toString);
        // Without funds the command is stopped, so no request is sent and the pot keeps its single
        // $1.00.
        assertFalse(out.stream().anyMatch(l -> l.contains("TPA request sent")), out::toString);
        assertEquals(1.0, state().pot, 1e-9);
    }

    /** P029-J9: Doge Coins handed in for a task of the quest book in the game folder feed the pot. */
    @Test
    void dogeCoinsSubmittedInQuestsFeedThePot() throws Exception {
        // The quest chapter must be on disk before start, so the server is closed, the file
        // written into its directory and a server restarted on that directory.
        host.close();
        Path chapters = Files.createDirectories(host.dir.resolve("config/ftbquests/quests/chapters"));
        // One quest with a single item task asking for 10 coins; the submit command below names
        // this task by its id.
        Files.writeString(chapters.resolve("lottery.snbt"), "{\n quests: [{\n  id: \"0000000000000041\"\n  title: \"Coins\"\n"
                + "  tasks: [{ id: \"000000000000002A\", type: \"item\", item: \"gtmutils:doge_coin\", count: 10L }]\n }]\n}\n");
        host = TestServer.restart(host.dir);
        host.join("QuestAlex");
        // Only 6 coins are given, so the hand-in below is partial, 6 of 10.
        host.run("give QuestAlex gtmutils:doge_coin 6");
        host.tick(220);
        int from = host.lines().size();
        List<String> out = host.run("execute as QuestAlex run ftbquests submit 000000000000002A");
        assertTrue(out.contains("[to QuestAlex] Handed in 6 gtmutils:doge_coin for \"Coins\" (6/10)"), out::toString);
        host.tick(20);
        // Checked 20 ticks after the hand-in: 6 coins make $1.50, so each coin adds $0.25.
        assertEquals(1.5, state().pot, 1e-9);
        assertTrue(host.lines().subList(from, host.lines().size()).stream().anyMatch(l -> l.startsWith("[to QuestAlex] [Lottery] 6 Doge Coin")));
    }

    @Test
    void lotteryStateIsKeptInSavedData() {
        host.join("SaveAlex");
        host.run("lottery admin addpot 4");
        host.run("lottery admin addtickets SaveAlex 1");
        host.run("lottery draw");
        host.run("lottery admin addpot 7.5");
        host.run("lottery admin addtickets SaveAlex 2");
        // The UUID is taken before closing so the saved tickets can be looked up on the restarted
        // server.
        UUID alex = host.server.m_6846_().m_11255_("SaveAlex").m_20148_();
        host.close();
        // Closing the server writes the lottery state into this world data file.
        assertTrue(Files.exists(host.dir.resolve("world/data/dicemclottery_state.dat")));
        host = TestServer.restart(host.dir);
        assertEquals(7.5, state().pot, 1e-9);
        assertEquals(2L, state().getTicketsForPlayer(alex));
        // The first draw paid the sole holder $4.00, kept as the last win, while the later $7.50
        // pot and 2 tickets are still open after the restart.
        assertEquals(4.0, state().lastWinAmount, 1e-9);
    }

    @Test
    void apiReadsAndChangesTheLottery() {
        ServerPlayer alex = host.join("ApiAlex");
        assertTrue(LotteryAPI.addToPot(4));
        // A negative amount is refused and returns false.
        assertFalse(LotteryAPI.addToPot(-1));
        assertTrue(LotteryAPI.addTickets(alex.m_20148_(), 2));
        assertEquals(4.0, LotteryAPI.getPot(), 1e-9);
        assertEquals(2L, LotteryAPI.getTotalTickets());
        assertEquals(2L, LotteryAPI.getTicketsForPlayer(alex.m_20148_()));
        assertEquals(Optional.empty(), LotteryAPI.getLastWinnerUUID());
        // The sole holder of 2 tickets wins; triggerDraw returns their UUID, which then reads back
        // as the last winner.
        assertEquals(Optional.of(alex.m_20148_()), LotteryAPI.triggerDraw());
        assertEquals(Optional.of(alex.m_20148_()), LotteryAPI.getLastWinnerUUID());
        // Tickets added through the API fire the event with chargedCredits false.
        assertTrue(events.stream().anyMatch(e -> e instanceof LotteryTicketsAddedEvent t && !t.chargedCredits));
    }

    @Test
    void walletTakesExactlyTheAmountFromBankAndRemainderOnce() {
        ServerPlayer alex = rich("WalletAlex", 2.25);
        // 2.25 credits are 2 whole credits as 8 core units, with 0.25 as remainder.
        assertEquals(8L, bankCore(alex));
        assertEquals(2.25, LotteryWallet.balance(alex, PLAYER), 1e-9);
        // 0.50 against a 0.25 remainder breaks a bank credit
        assertTrue(LotteryWallet.debit(alex, PLAYER, 0.5));
        assertEquals(1.75, LotteryWallet.balance(alex, PLAYER), 1e-9);
        // The 0.25 remainder is 0.25 short of 0.50, so one bank credit of 4 core units is broken:
        // 8 becomes 4, and 0.25 + 1 - 0.50 = 0.75 stays as remainder, 1.75 in all.
        assertEquals(4L, bankCore(alex));
    }
}
