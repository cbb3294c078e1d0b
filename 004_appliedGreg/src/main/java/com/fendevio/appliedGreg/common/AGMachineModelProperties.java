package com.fendevio.appliedGreg.common;

import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * Model properties of this mod's machines.
 */
public class AGMachineModelProperties {
    /**
     * True while an ME diode is in "out" mode (pulling EU from the network), false in "in" mode.
     */
    public static final BooleanProperty IS_DIODE_OUT = BooleanProperty.m_61465_("is_diode_out");
}
