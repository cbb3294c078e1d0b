// Stand-in for Minecraft's EntityDataSerializer: how one kind of synched entity value is copied (and sent).
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    /** copy(T) */
    T m_7020_(T value);

    static <T> EntityDataSerializer<T> immutable() {
        return value -> value;
    }
}
