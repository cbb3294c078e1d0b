package mellaro.lottery.api.event;

import net.minecraftforge.eventbus.api.Event;

/**
 * Fired whenever the lottery pot balance changes — from a ticket purchase,
 * a donation, an admin add, a rollover, or a reset.
 *
 * Example listener (in another mod):
 * <pre>
 *   MinecraftForge.EVENT_BUS.addListener((LotteryPotChangedEvent e) -> {
 *       if (e.newPot > 100_000) {
 *           // pot is getting large — announce to players
 *       }
 *   });
 * </pre>
 */
public class LotteryPotChangedEvent extends Event
{
    /**
     * newPot minus previousPot gives the change. For example, 500.0 to 650.0 is a 150.0 increase.
     */
    public final double previousPot;
    public final double newPot;
    public final PotChangeReason reason;

    public LotteryPotChangedEvent(double previousPot, double newPot, PotChangeReason reason)
    {
        this.previousPot = previousPot;
        this.newPot      = newPot;
        this.reason      = reason;
    }

    /**
     * Listeners that switch over these constants need updating when one is added.
     */
    public enum PotChangeReason
    {
        TICKET_PURCHASE,
        DONATION,
        ADMIN_ADD,
        ROLLOVER,
        WIN_RESET
    }
}
