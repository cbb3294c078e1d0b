// Stand-in for GTCEu's MachineRenderState: the values of a machine definition's model properties (what its model shows).
package com.gregtechceu.gtceu.client.model.machine;

import java.util.Map;

import com.gregtechceu.gtceu.api.machine.MachineDefinition;

import net.minecraft.world.level.block.state.StateHolder;
import net.minecraft.world.level.block.state.properties.Property;

public class MachineRenderState extends StateHolder<MachineDefinition, MachineRenderState> {
    public MachineRenderState(MachineDefinition owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }
}
