// Stand-in for Minecraft's Direction: the six block faces with their axes, steps, rotations and lookups.
package net.minecraft.core;

import java.util.Iterator;
import java.util.Locale;
import java.util.function.Predicate;

import net.minecraft.util.RandomSource;
import net.minecraft.util.StringRepresentable;

public enum Direction implements StringRepresentable {
    DOWN(0, 1, -1, Axis.Y, AxisDirection.NEGATIVE, new Vec3i(0, -1, 0)),
    UP(1, 0, -1, Axis.Y, AxisDirection.POSITIVE, new Vec3i(0, 1, 0)),
    NORTH(2, 3, 2, Axis.Z, AxisDirection.NEGATIVE, new Vec3i(0, 0, -1)),
    SOUTH(3, 2, 0, Axis.Z, AxisDirection.POSITIVE, new Vec3i(0, 0, 1)),
    WEST(4, 5, 1, Axis.X, AxisDirection.NEGATIVE, new Vec3i(-1, 0, 0)),
    EAST(5, 4, 3, Axis.X, AxisDirection.POSITIVE, new Vec3i(1, 0, 0));

    private static final Direction[] BY_2D = {SOUTH, WEST, NORTH, EAST};

    private final int data3d;
    private final int oppositeIndex;
    private final int data2d;
    private final Axis axis;
    private final AxisDirection axisDirection;
    private final Vec3i normal;

    Direction(int data3d, int oppositeIndex, int data2d, Axis axis, AxisDirection axisDirection, Vec3i normal) {
        this.data3d = data3d;
        this.oppositeIndex = oppositeIndex;
        this.data2d = data2d;
        this.axis = axis;
        this.axisDirection = axisDirection;
        this.normal = normal;
    }

    /** get3DDataValue() */
    public int m_122411_() {
        return data3d;
    }

    /** getAxisDirection() */
    public AxisDirection m_122421_() {
        return axisDirection;
    }

    /** getOpposite() */
    public Direction m_122424_() {
        return values()[oppositeIndex];
    }

    public Direction getOpposite() {
        return m_122424_();
    }

    /** getClockWise() */
    public Direction m_122427_() {
        return switch (this) {
            case NORTH -> EAST;
            case EAST -> SOUTH;
            case SOUTH -> WEST;
            case WEST -> NORTH;
            default -> throw new IllegalStateException("Unable to get Y-rotated facing of " + this);
        };
    }

    /** getCounterClockWise() */
    public Direction m_122428_() {
        return switch (this) {
            case NORTH -> WEST;
            case WEST -> SOUTH;
            case SOUTH -> EAST;
            case EAST -> NORTH;
            default -> throw new IllegalStateException("Unable to get CCW facing of " + this);
        };
    }

    /** getStepX() */
    public int m_122429_() {
        return normal.m_123341_();
    }

    /** getStepY() */
    public int m_122430_() {
        return normal.m_123342_();
    }

    /** getStepZ() */
    public int m_122431_() {
        return normal.m_123343_();
    }

    /** getName() */
    public String m_122433_() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** getAxis() */
    public Axis m_122434_() {
        return axis;
    }

    /** toYRot() */
    public float m_122435_() {
        return (float) ((data2d & 3) * 90);
    }

    /** getNormal() */
    public Vec3i m_122436_() {
        return normal;
    }

    @Override
    public String m_7912_() {
        return m_122433_();
    }

    /** byName(String) */
    public static Direction m_122402_(String name) {
        if (name == null) return null;
        for (Direction d : values()) if (d.m_122433_().equals(name)) return d;
        return null;
    }

    /** from3DDataValue(int) */
    public static Direction m_122376_(int value) {
        return values()[Math.abs(value % 6)];
    }

    /** from2DDataValue(int) */
    public static Direction m_122407_(int value) {
        return BY_2D[Math.abs(value % 4)];
    }

    /** fromYRot(double) */
    public static Direction m_122364_(double yRot) {
        return m_122407_((int) Math.floor(yRot / 90.0 + 0.5) & 3);
    }

    /** getRandom(RandomSource) */
    public static Direction m_235672_(RandomSource random) {
        return values()[random.m_188503_(6)];
    }

    /** getNearest(double, double, double) */
    public static Direction m_122366_(double x, double y, double z) {
        return m_122372_((float) x, (float) y, (float) z);
    }

    /** getNearest(float, float, float) */
    public static Direction m_122372_(float x, float y, float z) {
        Direction best = NORTH;
        float max = Float.MIN_VALUE;
        for (Direction d : values()) {
            float dot = x * d.normal.m_123341_() + y * d.normal.m_123342_() + z * d.normal.m_123343_();
            if (dot > max) {
                max = dot;
                best = d;
            }
        }
        return best;
    }

    public enum Axis implements StringRepresentable, Predicate<Direction> {
        X, Y, Z;

        /** isVertical() */
        public boolean m_122478_() {
            return this == Y;
        }

        /** isHorizontal() */
        public boolean m_122479_() {
            return this != Y;
        }

        /** getName() */
        public String m_122477_() {
            return name().toLowerCase(Locale.ROOT);
        }

        @Override
        public boolean test(Direction d) {
            return d != null && d.m_122434_() == this;
        }

        @Override
        public String m_7912_() {
            return m_122477_();
        }
    }

    public enum AxisDirection {
        POSITIVE, NEGATIVE
    }

    public enum Plane implements Iterable<Direction>, Predicate<Direction> {
        HORIZONTAL(NORTH, EAST, SOUTH, WEST), VERTICAL(UP, DOWN);

        private final Direction[] faces;

        Plane(Direction... faces) {
            this.faces = faces;
        }

        @Override
        public boolean test(Direction d) {
            for (Direction f : faces) if (f == d) return true;
            return false;
        }

        @Override
        public Iterator<Direction> iterator() {
            return java.util.Arrays.asList(faces).iterator();
        }
    }
}
