/*
 * Ties a placed structure's location to its template entry, bounding box and sector key.
 */
package com.torlerel.structures;

import java.util.List;

import net.minecraft.world.level.levelgen.structure.BoundingBox;

public class RegisteredStructure {
    public final StructureLocation location;
    public final StructureTemplateEntry template;
    /**
     * Unlike the other fields, bounds can be reassigned after construction.
     */
    public BoundingBox bounds;
    public final long sectorKey;

    public RegisteredStructure(StructureLocation location, StructureTemplateEntry template, BoundingBox bounds, long sectorKey) {
        this.location = location;
        this.template = template;
        this.bounds = bounds;
        this.sectorKey = sectorKey;
    }

    /**
     * Returns the location's own list, so additions through it change the location.
     */
    public List<MobData> getMobs() {
        return location.mobs;
    }

    @Override
    public String toString() {
        return "RegisteredStructure{" + template.nbtFilename + " @ [" + location.x + "," + location.y + "," + location.z + "] dim=" + location.dimensionName + "}";
    }
}
