package dev.renrorio.core.engine.spatial;

/**
 * Shared 8-block (2^3) cubic cell keys used to bucket light emitters
 * spatially. Key layout: 23 bits x, 18 bits y, 23 bits z.
 */
public final class CellKey {

    private CellKey() {}

    private static final int CELL_SIZE_LOG2 = 3;

    public static int blockToCell(int blockCoord) {
        // Arithmetic shift floors toward negative infinity, so blocks -8..-1 map to cell -1 and
        // blocks 0..7 map to cell 0. SpatialIndex hard-codes the same shift of 3.
        return blockCoord >> CELL_SIZE_LOG2;
    }

    public static long pack(int cellX, int cellY, int cellZ) {
        // x occupies bits 41-63, y bits 23-40 and z bits 0-22. Masking keeps the two's-complement
        // low bits of a negative coordinate.
        return ((long) (cellX & 0x7FFFFFL) << 41)
            | ((long) (cellY & 0x3FFFFL) << 23)
            | ((long) (cellZ & 0x7FFFFFL));
    }

    public static long fromBlockPos(int x, int y, int z) {
        return pack(blockToCell(x), blockToCell(y), blockToCell(z));
    }

    private static final int MIN_HORIZONTAL_CELL = -(1 << 22);
    private static final int MAX_HORIZONTAL_CELL = (1 << 22) - 1;
    private static final int MIN_VERTICAL_CELL = -(1 << 17);
    private static final int MAX_VERTICAL_CELL = (1 << 17) - 1;

    /**
     * Whether a cell falls inside the key budget. A cell outside it
     * truncates in {@code pack} &mdash; its low bits would alias a
     * different, in-range cell.
     */
    public static boolean isPackable(int cellX, int cellY, int cellZ) {
        return cellX >= MIN_HORIZONTAL_CELL && cellX <= MAX_HORIZONTAL_CELL
            && cellY >= MIN_VERTICAL_CELL && cellY <= MAX_VERTICAL_CELL
            && cellZ >= MIN_HORIZONTAL_CELL && cellZ <= MAX_HORIZONTAL_CELL;
    }

    public static int unpackX(long key) {
        int raw = (int) ((key >>> 41) & 0x7FFFFFL);
        return signExtend(raw, 23);
    }

    public static int unpackY(long key) {
        int raw = (int) ((key >>> 23) & 0x3FFFFL);
        return signExtend(raw, 18);
    }

    public static int unpackZ(long key) {
        int raw = (int) (key & 0x7FFFFFL);
        return signExtend(raw, 23);
    }

    private static int signExtend(int value, int bits) {
        int shift = 32 - bits;
        // Moving the field's top bit into bit 31 and shifting back copies it downward; for
        // example, the 23-bit value 0x7FFFFF becomes -1.
        return (value << shift) >> shift;
    }
}
