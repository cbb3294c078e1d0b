package net.milelor.stagecoach;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/** The woods a coach is built from: one coach block, item and texture each. */
public enum StagecoachWood implements StringRepresentable {
    OAK,
    SPRUCE,
    BIRCH,
    JUNGLE,
    ACACIA,
    DARK_OAK,
    MANGROVE,
    CHERRY;

    /** The lower-case name used in ids, block states and texture paths, e.g. {@code dark_oak}. */
    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }
}
