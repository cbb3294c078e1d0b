// Stand-in for Minecraft's EntityTypeTest: picks the entities of one type out of a base type.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    /** forClass(Class) */
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> type) {
        return new EntityTypeTest<>() {
            @Override
            @Nullable
            public T m_141992_(B value) {
                return type.isInstance(value) ? type.cast(value) : null;
            }

        };
    }

    /** tryCast(B) */
    @Nullable
    T m_141992_(B value);
}
