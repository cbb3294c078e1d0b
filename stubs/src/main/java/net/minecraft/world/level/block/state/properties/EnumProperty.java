// Stand-in for Minecraft's EnumProperty: an enum block state property.
package net.minecraft.world.level.block.state.properties;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.util.StringRepresentable;

public class EnumProperty<T extends Enum<T> & StringRepresentable> extends Property<T> {
    private final List<T> values;
    private final Map<String, T> names = new LinkedHashMap<>();

    protected EnumProperty(String name, Class<T> clazz, Collection<T> values) {
        super(name, clazz);
        this.values = List.copyOf(values);
        // When two values share a serialized name, this stub silently keeps the later one, while
        // Minecraft's EnumProperty throws IllegalArgumentException.
        for (T v : values) names.put(v.m_7912_(), v);
    }

    /** create(String, Class) */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61587_(String name, Class<T> clazz) {
        return new EnumProperty<>(name, clazz, Arrays.asList(clazz.getEnumConstants()));
    }

    /** create(String, Class, Predicate) */
    public static <T extends Enum<T> & StringRepresentable> EnumProperty<T> m_61594_(String name, Class<T> clazz, Predicate<T> filter) {
        return new EnumProperty<>(name, clazz, Arrays.stream(clazz.getEnumConstants()).filter(filter).toList());
    }

    @Override
    public Collection<T> m_6908_() {
        return values;
    }

    @Override
    public String m_6940_(T value) {
        return value.m_7912_();
    }

    @Override
    public Optional<T> m_6215_(String name) {
        return Optional.ofNullable(names.get(name));
    }
}
