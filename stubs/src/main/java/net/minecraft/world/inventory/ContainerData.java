// Stand-in for Minecraft's ContainerData: a numbered set of ints a menu keeps in step (progress bars, energy...);
// implement either the SRG or the Mojang names (each pair defaults to the other).
package net.minecraft.world.inventory;

public interface ContainerData {
    /** get(int) */
    default int m_6413_(int index) {
        return get(index);
    }

    default int get(int index) {
        return m_6413_(index);
    }

    /** set(int, int) */
    default void m_8050_(int index, int value) {
        set(index, value);
    }

    default void set(int index, int value) {
        m_8050_(index, value);
    }

    /** getCount() */
    default int m_6499_() {
        return getCount();
    }

    default int getCount() {
        return m_6499_();
    }
}
