// Stand-in for Minecraft's Holder: a reference to a registry value.
package net.minecraft.core;

public interface Holder<T> {
    /** value() */
    T m_203334_();

    /** direct(T) */
    static <T> Holder<T> m_205709_(T value) {
        return () -> value;
    }

    class Reference<T> implements Holder<T> {
        private final T value;

        public Reference(T value) {
            this.value = value;
        }

        @Override
        public T m_203334_() {
            return value;
        }
    }
}
