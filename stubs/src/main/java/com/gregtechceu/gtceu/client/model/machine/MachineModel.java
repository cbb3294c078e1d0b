// Stand-in for GTCEu's MachineModel: the model of a machine block (nothing is drawn here: no quads).
package com.gregtechceu.gtceu.client.model.machine;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import com.gregtechceu.gtceu.api.machine.MetaMachine;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.client.model.data.ModelData;

public class MachineModel {
    public List<BakedQuad> renderMachine(@Nullable MetaMachine machine, @Nullable BlockAndTintGetter level, @Nullable BlockPos pos,
                                         @Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                         ModelData modelData, @Nullable RenderType renderType) {
        // Always an empty list in this stub, whereas GTCEu's machine model returns the machine's
        // baked quads.
        return new ArrayList<>();
    }
}
