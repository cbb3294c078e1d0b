// Stand-in for GTCEu's RelativeDirection: a direction relative to a controller's front (left = front turned counter-clockwise).
package com.gregtechceu.gtceu.api.multiblock.util;

import net.minecraft.core.Direction;

public enum RelativeDirection {
    UP, DOWN, LEFT, RIGHT, FRONT, BACK;

    public Direction getRelativeFacing(Direction front) {
        Direction flat = front.m_122434_().m_122479_() ? front : Direction.NORTH;
        return switch (this) {
            case UP -> Direction.UP;
            case DOWN -> Direction.DOWN;
            case LEFT -> flat.m_122428_();
            case RIGHT -> flat.m_122427_();
            case FRONT -> front;
            case BACK -> front.m_122424_();
        };
    }
}
