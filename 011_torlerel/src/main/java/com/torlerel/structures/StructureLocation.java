/*
 * Mutable position record: dimension name, block coordinates and the mobs placed there.
 */
package com.torlerel.structures;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class StructureLocation {
    public String dimensionName;
    public int x, y, z;
    /**
     * Iterating this list works on a snapshot, so adding mobs meanwhile never throws
     * ConcurrentModificationException.
     */
    public List<MobData> mobs = new CopyOnWriteArrayList<>();

    public StructureLocation(String dimensionName, int x, int y, int z) {
        this.dimensionName = dimensionName;
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
