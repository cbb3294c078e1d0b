// Stand-in for Minecraft's Heightmap: the height map kinds of a chunk and which states count for each.
package net.minecraft.world.level.levelgen;

import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    private static final Predicate<BlockState> NOT_AIR = s -> !s.m_60795_();
    private static final Predicate<BlockState> MATERIAL_MOTION_BLOCKING = s -> s.m_280555_();
    private static final Predicate<BlockState> BLOCKS_MOTION_OR_FLUID = s -> s.m_280555_() || !s.m_60819_().m_76178_();

    public enum Types {
        WORLD_SURFACE_WG(NOT_AIR), WORLD_SURFACE(NOT_AIR), OCEAN_FLOOR_WG(MATERIAL_MOTION_BLOCKING), OCEAN_FLOOR(MATERIAL_MOTION_BLOCKING),
        /**
         * MOTION_BLOCKING_NO_LEAVES uses the same test as MOTION_BLOCKING here, so leaves count,
         * while Minecraft's also excludes leaves blocks.
         */
        MOTION_BLOCKING(BLOCKS_MOTION_OR_FLUID), MOTION_BLOCKING_NO_LEAVES(BLOCKS_MOTION_OR_FLUID);

        private final Predicate<BlockState> isOpaque;

        Types(Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        /** isOpaque() */
        public Predicate<BlockState> m_64299_() {
            return isOpaque;
        }
    }
}
