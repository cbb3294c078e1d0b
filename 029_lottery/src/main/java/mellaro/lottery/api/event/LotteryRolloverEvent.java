package mellaro.lottery.api.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Fired when a lottery draw completes without a winner and the pot
 * carries over to the next round.
 */
public class LotteryRolloverEvent extends Event
{
    /**
     * Fixed at construction; there are no setters, so listeners can read the rollover but not
     * change it.
     */
    public final double currentPot;
    public final int roundsWithoutWinner;

    public LotteryRolloverEvent(double currentPot, int roundsWithoutWinner)
    {
        this.currentPot          = currentPot;
        this.roundsWithoutWinner = roundsWithoutWinner;
    }
}
