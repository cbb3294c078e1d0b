// Stand-in for Minecraft's Property: a named block state property with a finite set of values.
package net.minecraft.world.level.block.state.properties;

import java.util.Collection;
import java.util.Optional;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> clazz;

    protected Property(String name, Class<T> clazz) {
        this.name = name;
        this.clazz = clazz;
    }

    /** getName() */
    public String m_61708_() {
        return name;
    }

    /** getValueClass() */
    public Class<T> m_61709_() {
        return clazz;
    }

    /** getPossibleValues() */
    public abstract Collection<T> m_6908_();

    /** getName(T) */
    public abstract String m_6940_(T value);

    /** getValue(String) */
    public abstract Optional<T> m_6215_(String name);

    @Override
    public boolean equals(Object o) {
        return o instanceof Property<?> p && name.equals(p.name) && clazz == p.clazz && m_6908_().equals(p.m_6908_());
    }

    @Override
    public int hashCode() {
        return 31 * name.hashCode() + clazz.hashCode();
    }

    @Override
    public String toString() {
        // The value class is left out here, while Minecraft's toString prints it between the name
        // and the values.
        return getClass().getSimpleName() + "{name=" + name + ", values=" + m_6908_() + "}";
    }
}
