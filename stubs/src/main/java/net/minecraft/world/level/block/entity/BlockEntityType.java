// Stand-in for Minecraft's BlockEntityType: a kind of block entity, its factory and the blocks it may sit in.
package net.minecraft.world.level.block.entity;

import java.util.Set;

import javax.annotation.Nullable;

import com.mojang.datafixers.types.Type;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class BlockEntityType<T extends BlockEntity> {
    private final BlockEntitySupplier<? extends T> factory;
    private final Set<Block> validBlocks;

    /**
     * dataType is dropped and validBlocks is stored but never checked; Minecraft keeps both and
     * tests a block state against validBlocks.
     */
    public BlockEntityType(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks, @Nullable Type<?> dataType) {
        this.factory = factory;
        this.validBlocks = validBlocks;
    }

    /** getKey(BlockEntityType) */
    @Nullable
    public static ResourceLocation m_58954_(BlockEntityType<?> type) {
        return BuiltInRegistries.f_257049_.m_7981_(type);
    }

    /** create(BlockPos, BlockState) */
    @Nullable
    public T m_155263_(BlockPos pos, BlockState state) {
        return factory.m_155267_(pos, state);
    }

    @Override
    public String toString() {
        return "BlockEntityType{" + m_58954_(this) + "}";
    }

    @FunctionalInterface
    public interface BlockEntitySupplier<T extends BlockEntity> {
        /** create(BlockPos, BlockState) */
        T m_155267_(BlockPos pos, BlockState state);
    }

    public static final class Builder<T extends BlockEntity> {
        private final BlockEntitySupplier<? extends T> factory;
        private final Set<Block> validBlocks;

        private Builder(BlockEntitySupplier<? extends T> factory, Set<Block> validBlocks) {
            this.factory = factory;
            this.validBlocks = validBlocks;
        }

        /** of(BlockEntitySupplier, Block...) */
        public static <T extends BlockEntity> Builder<T> m_155273_(BlockEntitySupplier<? extends T> factory, Block... blocks) {
            return new Builder<>(factory, Set.copyOf(java.util.Arrays.asList(blocks)));
        }

        /** build(Type) */
        public BlockEntityType<T> m_58966_(@Nullable Type<?> dataType) {
            return new BlockEntityType<>(factory, validBlocks, dataType);
        }
    }
}
