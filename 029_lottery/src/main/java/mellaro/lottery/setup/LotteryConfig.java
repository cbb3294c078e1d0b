package mellaro.lottery.setup;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * All server-side configurable values for the lottery.
 */
public final class LotteryConfig {

    public static final ForgeConfigSpec SPEC;

    // ── Values ────────────────────────────────────────────────────────────────

    /**
     * Credit cost per ticket.
     * Stored as a double because MellaRo money supports fractional amounts.
     */
    public static final ForgeConfigSpec.DoubleValue TICKET_PRICE;

    /**
     * Minimum pot value to carry over. 0.0 = no minimum (reserved for future use).
     */
    public static final ForgeConfigSpec.DoubleValue MIN_POT;

    /**
     * Whether to broadcast a chat message to all online players on draw.
     */
    public static final ForgeConfigSpec.BooleanValue BROADCAST_WINNER;

    /**
     * Maximum number of tickets a single player may purchase in one command.
     * Guards against MoneyManager allowing negative balances.
     *
     * Default: 10_000 tickets per purchase.
     * Min is 1 (one ticket per command, effectively no multi-buy).
     */
    public static final ForgeConfigSpec.IntValue MAX_TICKETS_PER_PURCHASE;

    /**
     * Maximum number of tickets a single player may hold in the current round.
     * Hard cap prevents overflow in ticket storage and the draw pool.
     *
     * Default: 100_000 tickets per player per round.
     */
    public static final ForgeConfigSpec.IntValue MAX_TICKETS_PER_PLAYER;

    /**
     * MellaRo Money account type ResourceLocation.
     * Default: "dicemcmm:player"
     */
    public static final ForgeConfigSpec.ConfigValue<String> ACCOUNT_TYPE;

    // ── Build ─────────────────────────────────────────────────────────────────

    static {
        // Every define below must sit between push and pop, so that each key is stored under the
        // "lottery" section of the config file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.comment("MellaRo Lottery Settings").push("lottery");

        // A lower bound of 0.0 allows free tickets.
        TICKET_PRICE = b
                .comment("Cost in MellaRo credits per ticket. Supports decimals.")
                .defineInRange("ticket_price", 1.0, 0.0, Double.MAX_VALUE);

        MIN_POT = b
                .comment("Minimum pot value to carry over. 0.0 = no minimum (reserved for future use).")
                .defineInRange("min_pot", 0.0, 0.0, Double.MAX_VALUE);

        BROADCAST_WINNER = b
                .comment("Whether to broadcast the draw result to all online players.")
                .define("broadcast_winner", true);

        // The lower bound of 1 keeps a purchase from being zero or negative.
        MAX_TICKETS_PER_PURCHASE = b
                .comment(
                    "Maximum tickets a player may buy in a single /lottery buy command.",
                    "Guards against MoneyManager allowing negative balances.",
                    "Range: 1 to 2,000,000."
                )
                .defineInRange("max_tickets_per_purchase", 10_000, 1, 2_000_000);

        // The per-player cap can exceed the per-purchase cap, so reaching it takes several
        // purchases. With the defaults, 100_000 / 10_000 means 10 full-size purchases.
        MAX_TICKETS_PER_PLAYER = b
                .comment(
                    "Maximum tickets a single player may hold in the current round.",
                    "Hard cap prevents overflow in ticket storage and the draw pool.",
                    "Range: 1 to 50,000,000."
                )
                .defineInRange("max_tickets_per_player", 100_000, 1, 50_000_000);

        // The value is kept as a plain string. Nothing here checks that it parses as a
        // ResourceLocation.
        ACCOUNT_TYPE = b
                .comment("MellaRo Money account type ResourceLocation. Default: dicemcmm:player")
                .define("account_type", "dicemcmm:player");

        b.pop();
        // The spec is built only after every value is defined. A value defined after build() would
        // not be part of SPEC.
        SPEC = b.build();
    }

    private LotteryConfig() {}
}
