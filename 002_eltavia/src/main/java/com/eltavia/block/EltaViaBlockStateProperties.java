package com.eltavia.block;

import net.minecraft.world.level.block.state.properties.IntegerProperty;

/**
 * Block state properties shared by EltaVia blocks.
 */
public final class EltaViaBlockStateProperties {

    /** Visible hull damage, 0 (intact) to 3 (about to break); set from the hit count. */
    public static final IntegerProperty DAMAGE_LEVEL = IntegerProperty.m_61631_("damage_level", 0, 3);

    private EltaViaBlockStateProperties() {}
}
