package mellaro.lottery.api.event;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/**
 * Fired after tickets are added to the current round, whether bought
 * or granted for free.
 */
public class LotteryTicketsAddedEvent extends Event
{
    public final UUID   playerUUID;
    /**
     * ticketsAdded counts only this grant or purchase. totalTicketsThisRound is a separate running
     * figure supplied by the code that fires the event.
     */
    public final long   ticketsAdded;
    public final long   totalTicketsThisRound;
    /** {@code true} when the player paid credits; {@code false} for free grants. */
    public final boolean chargedCredits;

    public LotteryTicketsAddedEvent(UUID playerUUID, long ticketsAdded,
                                    long totalTicketsThisRound, boolean chargedCredits)
    {
        this.playerUUID              = playerUUID;
        this.ticketsAdded            = ticketsAdded;
        this.totalTicketsThisRound   = totalTicketsThisRound;
        this.chargedCredits          = chargedCredits;
    }
}
