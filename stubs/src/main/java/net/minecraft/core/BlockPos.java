// Stand-in for Minecraft's BlockPos: the integer position of a block, with offsets, packing to a long and a codec.
package net.minecraft.core;

import java.util.stream.IntStream;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import net.minecraft.world.phys.Vec3;

public class BlockPos extends Vec3i {
    /** CODEC: three ints */
    public static final Codec<BlockPos> f_121852_ = new Codec<>() {
        @Override
        public <T> DataResult<T> encode(BlockPos input, DynamicOps<T> ops, T prefix) {
            // The prefix argument is ignored; Minecraft's codec merges the list into the prefix it
            // is given.
            return DataResult.success(ops.createIntList(IntStream.of(input.m_123341_(), input.m_123342_(), input.m_123343_())));
        }

        @Override
        public <T> DataResult<Pair<BlockPos, T>> decode(DynamicOps<T> ops, T input) {
            return ops.getIntStream(input).flatMap(s -> {
                int[] v = s.toArray();
                // The undecoded remainder returned is the input itself, where Minecraft's codec
                // returns an empty value.
                return v.length == 3 ? DataResult.success(Pair.of(new BlockPos(v[0], v[1], v[2]), input))
                        : DataResult.error(() -> "Input is not a list of 3 ints");
            });
        }
    };
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    /** containing(double, double, double) */
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** containing(Position) */
    public static BlockPos m_274446_(Vec3 pos) {
        return m_274561_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
    }

    public static BlockPos containing(Vec3 pos) {
        return m_274446_(pos);
    }

    /** of(long) */
    public static BlockPos m_122022_(long packed) {
        return new BlockPos((int) (packed >> (64 - XZ_BITS)), (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS)),
                (int) (packed << XZ_BITS >> (64 - XZ_BITS)));
    }

    /** asLong(int, int, int) */
    public static long m_121882_(int x, int y, int z) {
        long mask = (1L << XZ_BITS) - 1;
        return ((long) x & mask) << (64 - XZ_BITS) | ((long) y & ((1L << Y_BITS) - 1)) | ((long) z & mask) << Y_BITS;
    }

    /** asLong() */
    public long m_121878_() {
        return m_121882_(m_123341_(), m_123342_(), m_123343_());
    }

    public long asLong() {
        return m_121878_();
    }

    /** offset(int, int, int) */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    /** offset(Vec3i) */
    public BlockPos m_121955_(Vec3i v) {
        return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    /** subtract(Vec3i) */
    public BlockPos m_121996_(Vec3i v) {
        return m_7918_(-v.m_123341_(), -v.m_123342_(), -v.m_123343_());
    }

    /** above() */
    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    /** above(int) */
    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    /** below() */
    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    /** below(int) */
    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    /** relative(Direction) */
    public BlockPos m_121945_(Direction d) {
        return m_5484_(d, 1);
    }

    public BlockPos relative(Direction d) {
        return m_121945_(d);
    }

    /** relative(Direction, int) */
    public BlockPos m_5484_(Direction d, int n) {
        return m_7918_(d.m_122429_() * n, d.m_122430_() * n, d.m_122431_() * n);
    }

    /** immutable() */
    public BlockPos m_7949_() {
        return this;
    }

    public BlockPos immutable() {
        return m_7949_();
    }

    /** getCenter() */
    public Vec3 m_252807_() {
        return new Vec3(m_123341_() + 0.5, m_123342_() + 0.5, m_123343_() + 0.5);
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        /** set(int, int, int) */
        public MutableBlockPos m_122178_(int x, int y, int z) {
            m_142451_(x);
            m_142448_(y);
            m_142443_(z);
            return this;
        }

        public MutableBlockPos set(int x, int y, int z) {
            return m_122178_(x, y, z);
        }

        @Override
        public MutableBlockPos m_142451_(int x) {
            super.m_142451_(x);
            return this;
        }

        @Override
        public MutableBlockPos m_142448_(int y) {
            super.m_142448_(y);
            return this;
        }

        @Override
        public MutableBlockPos m_142443_(int z) {
            super.m_142443_(z);
            return this;
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(this);
        }
    }
}
