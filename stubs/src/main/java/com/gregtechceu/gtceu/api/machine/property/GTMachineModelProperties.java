// Stand-in for GTCEu's GTMachineModelProperties: model properties machines declare (formed, diode amp mode).
package com.gregtechceu.gtceu.api.machine.property;

import com.gregtechceu.gtceu.common.machine.multiblock.part.DiodePartMachine;

import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.EnumProperty;

public class GTMachineModelProperties {
    public static final BooleanProperty IS_FORMED = BooleanProperty.m_61465_("is_formed");
    public static final EnumProperty<DiodePartMachine.AmpMode> DIODE_AMP_MODE = EnumProperty.m_61587_("diode_amp_mode", DiodePartMachine.AmpMode.class);
}
