// Stand-in for Sophisticated Core's XpHelper: experience points to liquid experience (20 mB a point) and back.
package net.p3pp3rf1y.sophisticatedcore.util;

public final class XpHelper {
    private static final int LIQUID_PER_XP = 20;

    private XpHelper() {
    }

    public static int experienceToLiquid(int experience) {
        return experience * LIQUID_PER_XP;
    }

    public static float liquidToExperience(int liquid) {
        return liquid / (float) LIQUID_PER_XP;
    }
}
