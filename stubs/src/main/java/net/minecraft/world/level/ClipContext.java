// Stand-in for Minecraft's ClipContext: the segment and shape rules of a ray cast through blocks.
package net.minecraft.world.level;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class ClipContext {
    private final Vec3 from;
    private final Vec3 to;
    private final Block block;
    private final Fluid fluid;
    private final CollisionContext collisionContext;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, @Nullable Entity entity) {
        this.from = from;
        this.to = to;
        this.block = block;
        this.fluid = fluid;
        this.collisionContext = entity == null ? CollisionContext.m_82749_() : CollisionContext.m_82750_(entity);
    }

    /** getTo() */
    public Vec3 m_45693_() {
        return to;
    }

    /** getFrom() */
    public Vec3 m_45702_() {
        return from;
    }

    /** getBlockShape(BlockState, BlockGetter, BlockPos) */
    public VoxelShape m_45694_(BlockState state, BlockGetter level, BlockPos pos) {
        // Every kind but OUTLINE takes one shape here, while Minecraft gives VISUAL and
        // FALLDAMAGE_RESETTING shapes of their own.
        return block == Block.OUTLINE ? state.m_60651_(level, pos, collisionContext) : state.m_60742_(level, pos, collisionContext);
    }

    /** getFluidShape(FluidState, BlockGetter, BlockPos) */
    public VoxelShape m_45698_(FluidState state, BlockGetter level, BlockPos pos) {
        boolean hit = !state.m_76178_() && (fluid == Fluid.ANY || fluid == Fluid.SOURCE_ONLY && state.m_76170_()
                || fluid == Fluid.WATER && state.m_76152_() == net.minecraft.world.level.material.Fluids.f_76193_);
        // A matching fluid counts as a full block here rather than the fluid's own shape as in
        // Minecraft.
        return hit ? Shapes.m_83144_() : Shapes.m_83040_();
    }

    public enum Block {
        COLLIDER, OUTLINE, VISUAL, FALLDAMAGE_RESETTING
    }

    public enum Fluid {
        NONE, SOURCE_ONLY, ANY, WATER
    }
}
