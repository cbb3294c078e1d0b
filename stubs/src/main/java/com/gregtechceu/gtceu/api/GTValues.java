// Stand-in for GTCEu's GTValues: the voltage tiers (ULV 0 .. MAX 14), their EU/t values and names.
package com.gregtechceu.gtceu.api;

public class GTValues {
    public static final int LV = 1;
    public static final int HV = 3;
    public static final int EV = 4;
    public static final int LuV = 6;

    /** Voltage of each tier: 8 * 4^tier, the last one capped at Integer.MAX_VALUE. */
    public static final long[] V = new long[15];
    /** Usable voltage of each tier: V less its sixteenth (a cable's loss margin). */
    public static final long[] VA = new long[15];
    /** Short names of the tiers. */
    public static final String[] VN = {"ULV", "LV", "MV", "HV", "EV", "IV", "LuV", "ZPM", "UV", "UHV", "UEV", "UIV", "UXV", "OpV", "MAX"};
    /** Tier names with their colour codes. */
    public static final String[] VNF = new String[15];

    private static final String[] COLOURS = {"§8", "§7", "§b", "§6", "§5", "§9", "§d", "§c", "§3", "§4", "§a", "§2", "§e", "§9§l", "§c§l"};

    static {
        for (int i = 0; i < V.length; i++) {
            V[i] = i == V.length - 1 ? Integer.MAX_VALUE : 8L << (2 * i);
            VA[i] = V[i] - V[i] / 16;
            VNF[i] = COLOURS[i] + VN[i] + "§r";
        }
    }
}
