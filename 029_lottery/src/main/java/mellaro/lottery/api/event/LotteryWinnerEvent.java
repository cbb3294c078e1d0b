package mellaro.lottery.api.event;

import java.util.UUID;

import net.minecraftforge.eventbus.api.Event;

/**
 * Fired when a lottery draw completes and a winner is determined.
 */
public class LotteryWinnerEvent extends Event
{
    /**
     * All fields are final and set once, so listeners can read the payout but cannot alter it.
     */
    public final UUID   winnerUUID;
    public final String winnerName;
    /** The amount won by the winner. */
    public final double amountWon;

    public LotteryWinnerEvent(UUID winnerUUID, String winnerName, double amountWon)
    {
        this.winnerUUID = winnerUUID;
        this.winnerName = winnerName;
        this.amountWon  = amountWon;
    }
}
