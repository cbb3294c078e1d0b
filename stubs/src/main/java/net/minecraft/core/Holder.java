// Stand-in for Minecraft's Holder: a reference to a registry value.
package net.minecraft.core;

import java.util.Optional;

import net.minecraft.resources.ResourceKey;

public interface Holder<T> {
    /** value() */
    T m_203334_();

    /** unwrapKey() */
    default Optional<ResourceKey<T>> m_203543_() {
        return Optional.empty();
    }

    class Reference<T> implements Holder<T> {
        private final ResourceKey<T> key;
        private final T value;

        public Reference(T value) {
            this(null, value);
        }

        public Reference(ResourceKey<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }

        @Override
        public Optional<ResourceKey<T>> m_203543_() {
            // Gives empty for a missing key, where Minecraft's Reference throws for an unbound
            // key.
            return Optional.ofNullable(key);
        }
    }
}
