// Stand-in for Minecraft's ContainerLevelAccess: the level and position a menu was opened at, or none.
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    /** NULL */
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
        @Override
        public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> function) {
            return Optional.empty();
        }
    };

    /** create(Level, BlockPos) */
    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> function) {
                // In this stub, a function that returns null gives an empty Optional. Minecraft
                // wraps the result with Optional.of, so a null result throws there.
                return Optional.ofNullable(function.apply(level, pos));
            }
        };
    }

    /** evaluate(BiFunction) */
    <T> Optional<T> m_6721_(BiFunction<Level, BlockPos, T> function);

    /** evaluate(BiFunction, T) */
    default <T> T m_39299_(BiFunction<Level, BlockPos, T> function, T defaultValue) {
        return m_6721_(function).orElse(defaultValue);
    }

    /** execute(BiConsumer) */
    default void m_39292_(BiConsumer<Level, BlockPos> consumer) {
        m_6721_((level, pos) -> {
            consumer.accept(level, pos);
            return Optional.empty();
        });
    }
}
