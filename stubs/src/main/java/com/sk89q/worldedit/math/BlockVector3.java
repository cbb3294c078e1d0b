// Stand-in for WorldEdit's BlockVector3: an integer block position, written (x, y, z).
package com.sk89q.worldedit.math;

public record BlockVector3(int getBlockX, int getBlockY, int getBlockZ) {
    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    @Override
    public String toString() {
        return "(" + getBlockX + ", " + getBlockY + ", " + getBlockZ + ")";
    }
}
