package com.torlerel.structures;

/**
 * A reference to a single structure template.
 *
 * For <b>compile-time</b> (NBT) structures the name is the NBT filename.
 */
public class StructureTemplateEntry {

    /** Template filename (e.g. "space_outpost1.nbt"). */
    public final String nbtFilename;

    /**
     * Whether this is a compile-time NBT structure.
     */
    public final boolean compileTime;

    /**
     * Values are stored as given; predicted structures whose file the registry lacks get
     * compileTime true.
     */
    public StructureTemplateEntry(String nbtFilename, boolean compileTime) {
        this.nbtFilename = nbtFilename;
        this.compileTime = compileTime;
    }

    @Override
    public String toString() {
        return "StructureTemplateEntry{" + nbtFilename + ", compileTime=" + compileTime + "}";
    }
}
