// Stand-in for Minecraft's Fluids: the vanilla fluids, registered at class init.
package net.minecraft.world.level.material;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    /** EMPTY */
    public static final Fluid f_76191_ = register("empty", new Simple(() -> Blocks.f_50016_, false, true));
    /** FLOWING_WATER */
    public static final Fluid f_76192_ = register("flowing_water", new Simple(() -> Blocks.f_49990_, false, false));
    /** WATER */
    public static final Fluid f_76193_ = register("water", new Simple(() -> Blocks.f_49990_, true, false));
    /** FLOWING_LAVA */
    public static final Fluid f_76194_ = register("flowing_lava", new Simple(() -> Blocks.f_49991_, false, false));
    /** LAVA */
    public static final Fluid f_76195_ = register("lava", new Simple(() -> Blocks.f_49991_, true, false));

    public static final Fluid WATER = f_76193_;

    private static Fluid register(String id, Fluid fluid) {
        return Registry.m_122961_(BuiltInRegistries.f_257020_, id, fluid);
    }

    private static final class Simple extends Fluid {
        private final Supplier<Block> block;
        private final boolean source;
        private final boolean empty;

        Simple(Supplier<Block> block, boolean source, boolean empty) {
            this.block = block;
            this.source = source;
            this.empty = empty;
        }

        /**
         * This always gives the block's default state and ignores the fluid state's amount,
         * whereas Minecraft sets the legacy block's level from it.
         */
        @Override
        protected BlockState m_5804_(FluidState state) {
            return block.get().m_49966_();
        }

        @Override
        public boolean m_7444_(FluidState state) {
            return source;
        }

        @Override
        protected boolean m_6759_() {
            return empty;
        }
    }
}
