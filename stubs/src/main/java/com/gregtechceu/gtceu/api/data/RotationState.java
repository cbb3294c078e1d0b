// Stand-in for GTCEu's RotationState: which facings a machine block may take (all machine blocks carry the six-way facing property).
package com.gregtechceu.gtceu.api.data;

import java.util.function.Predicate;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public enum RotationState implements Predicate<Direction> {
    ALL(d -> true),
    NONE(d -> false),
    NON_Y_AXIS(d -> d.m_122434_().m_122479_());

    public final DirectionProperty property = BlockStateProperties.f_61372_;
    private final Predicate<Direction> allowed;

    RotationState(Predicate<Direction> allowed) {
        this.allowed = allowed;
    }

    @Override
    public boolean test(Direction dir) {
        return allowed.test(dir);
    }
}
