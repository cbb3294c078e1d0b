package com.eltavia.ship;

/**
 * Ship tier levels (1–8) determining warp access and capability.
 */
public enum ShipTier {

    T1(1, "Tier 1"),
    T2(2, "Tier 2"),
    T3(3, "Tier 3"),
    T4(4, "Tier 4"),
    T5(5, "Tier 5"),
    T6(6, "Tier 6"),
    T7(7, "Tier 7"),
    T8(8, "Tier 8");

    public final int level;
    public final String displayName;

    ShipTier(int level, String displayName) {
        this.level       = level;
        this.displayName = displayName;
    }

    public static ShipTier fromLevel(int level) {
        return switch (level) {
            case 1 -> T1;
            case 2 -> T2;
            case 3 -> T3;
            case 4 -> T4;
            case 5 -> T5;
            case 6 -> T6;
            case 7 -> T7;
            case 8 -> T8;
            // Out-of-range levels clamp: 0 or below gives T1, and 9 or above gives T8.
            default -> level <= 0 ? T1 : T8;
        };
    }

    /** Returns the lesser of this tier and the other. */
    public ShipTier min(ShipTier other) {
        // On equal levels this tier itself is returned.
        return this.level <= other.level ? this : other;
    }

    /** Returns the tier at twice this level, capped at tier 8. */
    public ShipTier doubled() {
        // T3 doubles to T6. T5 would reach 10 and is capped to T8.
        return fromLevel(Math.min(this.level * 2, 8));
    }
}
