package mellaro.lottery.scheduler;

import mellaro.lottery.storage.LotteryWSD;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Hourly lottery draw scheduler.
 *
 * Fires every 60 minutes from the previous draw, the first one an hour after startup.
 * Tracked via a wall-clock timestamp rather than a tick counter.
 */
public class HourlyDrawScheduler {

    /** One hour in milliseconds. */
    private static final long DRAW_INTERVAL_MS = 60L * 60L * 1000L; // 3 600 000 ms

    /**
     * Epoch-ms timestamp of the last draw.
     * Starts at the current time, so the first draw happens one interval after startup.
     */
    private long lastDrawTime = System.currentTimeMillis();

    @SubscribeEvent
    public void onServerTick(TickEvent.ServerTickEvent event) {
        // Server ticks post a START and an END phase; acting on END only stops the check from
        // running twice per tick.
        if (event.phase != TickEvent.Phase.END) return;

        long now = System.currentTimeMillis();
        if (now - lastDrawTime < DRAW_INTERVAL_MS) return;

        // The timestamp moves on before the server check, so a tick with no server still uses up
        // this hour's draw.
        lastDrawTime = now;

        MinecraftServer server = MinecraftServer.class.cast(ServerLifecycleHooks.getCurrentServer());
        if (server == null) return;

        String  winnerName = null;
        double  wonAmount  = 0;
        boolean hadWinner  = false;

        double potBeforeDraw  = LotteryWSD.get(server).pot;
        long   ticketsThisRound = LotteryWSD.get(server).getTotalTickets();

        Optional<UUID> winner = LotteryDrawEngine.executeDraw(server);
        if (winner.isPresent()) {
            hadWinner = true;
            LotteryWSD state = LotteryWSD.get(server);
            winnerName = state.lastWinnerName;
            // The pot is read before executeDraw because a successful draw sets it to zero, so the
            // amount won would otherwise show as 0.
            wonAmount  = potBeforeDraw;
        }

        // Broadcast the single hourly summary
        LotteryDrawEngine.broadcastHourlyStats(server, hadWinner, winnerName, wonAmount);
    }
}
