package net.milelor.stagecoach.footprint;

import java.util.ArrayList;
import java.util.List;

/**
 * The coach's footprint: 3 wide, 2 high and 3 long, laid out for a coach facing north and turned
 * clockwise a quarter at a time for the other facings. Cell 0 is the controller, at the middle of
 * the back row on the ground; the body runs forward (north when facing north) from it, away from a
 * player who places it while looking that way.
 */
public final class Footprint {
    private Footprint() {}

    /** Offsets from the controller, facing north: {dx, dy, dz}. */
    private static final int[][] CELLS;

    static {
        List<int[]> cells = new ArrayList<>();
        cells.add(new int[]{0, 0, 0});
        for (int y = 0; y <= 1; y++) {
            for (int z = 0; z >= -2; z--) {
                for (int x = -1; x <= 1; x++) {
                    if (x != 0 || y != 0 || z != 0) cells.add(new int[]{x, y, z});
                }
            }
        }
        CELLS = cells.toArray(new int[0][]);
    }

    public static final int CELL_COUNT = CELLS.length;

    /** The cell's offset from the controller after {@code turns} clockwise quarter turns from north. */
    public static int[] offset(int cell, int turns) {
        int x = CELLS[cell][0];
        int z = CELLS[cell][2];
        for (int i = 0; i < (turns & 3); i++) {
            int t = x;
            x = -z;
            z = t;
        }
        return new int[]{x, CELLS[cell][1], z};
    }

    /**
     * The cell's collision boxes in block pixels {x0, y0, z0, x1, y1, z1}, turned like {@link #offset}.
     * The ground row is solid; the upper row is the body up to the roof at 12 px, and in the front row
     * only the driver's bench at the back half of the cell.
     */
    public static Iterable<int[]> boxes(int cell, int turns) {
        int[] c = CELLS[cell];
        int[] box;
        if (c[1] == 0) box = new int[]{0, 0, 0, 16, 16, 16};
        else if (c[2] == -2) box = new int[]{0, 0, 8, 16, 12, 16};
        else box = new int[]{0, 0, 0, 16, 12, 16};
        for (int i = 0; i < (turns & 3); i++) {
            // A quarter turn clockwise seen from above takes pixel (x, z) to (16 - z, x).
            box = new int[]{16 - box[5], box[1], box[0], 16 - box[2], box[4], box[3]};
        }
        return List.of(box);
    }

    /** The model's yaw for a coach turned {@code turns} quarters clockwise: a clockwise turn is negative about +Y. */
    public static float renderYawDegrees(int turns) {
        return -90.0F * (turns & 3);
    }
}
