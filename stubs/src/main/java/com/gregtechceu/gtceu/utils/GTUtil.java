// Stand-in for GTCEu's GTUtil: small shared helpers (the six directions in order).
package com.gregtechceu.gtceu.utils;

import net.minecraft.core.Direction;

public class GTUtil {
    public static final Direction[] DIRECTIONS = Direction.values();
}
