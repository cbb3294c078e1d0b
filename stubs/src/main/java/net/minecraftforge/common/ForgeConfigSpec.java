// Stand-in for Forge's ForgeConfigSpec: a TOML config schema (night-config) with ranges, defaults, correction and
// typed values read from the loaded file.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.core.file.FileConfig;
import org.apache.commons.lang3.tuple.Pair;

public class ForgeConfigSpec {
    private final Config spec;
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> levelComments;
    private final Config valueTree;
    private CommentedConfig childConfig;

    private ForgeConfigSpec(Config spec, List<ConfigValue<?>> values, Map<List<String>, String> levelComments, Config valueTree) {
        this.spec = spec;
        this.values = values;
        this.levelComments = levelComments;
        this.valueTree = valueTree;
    }

    /** The ConfigValues at their paths. */
    public UnmodifiableConfig getValues() {
        return valueTree.unmodifiable();
    }

    public UnmodifiableConfig getSpec() {
        return spec.unmodifiable();
    }

    public boolean isLoaded() {
        return childConfig != null;
    }

    public void acceptConfig(CommentedConfig data) {
        if (data != null && !isCorrect(data)) {
            correct(data);
            if (data instanceof FileConfig f) f.save();
        }
        this.childConfig = data;
        values.forEach(ConfigValue::clearCache);
    }

    /**
     * This stub only checks that each defined value passes its validator. Forge's check also fails
     * when the file has entries the spec does not define, and Forge's correct removes those
     * entries, which the correct below does not.
     */
    public boolean isCorrect(CommentedConfig config) {
        for (ConfigValue<?> v : values) {
            Object o = config.get(v.getPath());
            if (!v.spec.test(o)) return false;
        }
        return true;
    }

    /** Puts each missing or invalid value back to its default and writes the comments; returns how many were fixed. */
    public int correct(CommentedConfig config) {
        int fixed = 0;
        for (ConfigValue<?> v : values) {
            Object o = config.get(v.getPath());
            if (!v.spec.test(o)) {
                config.set(v.getPath(), v.spec.correct(o));
                fixed++;
            }
            if (v.spec.comment != null) config.setComment(v.getPath(), v.spec.comment);
        }
        for (Map.Entry<List<String>, String> e : levelComments.entrySet())
            if (config.get(e.getKey()) != null) config.setComment(e.getKey(), e.getValue());
        return fixed;
    }

    public void save() {
        if (childConfig instanceof FileConfig f) f.save();
    }

    public static class Builder {
        private final Config storage = Config.inMemory();
        private final Config valueTree = Config.inMemory();
        private final List<String> currentPath = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> levelComments = new java.util.LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        /**
         * The key is dropped here; Forge stores it as the translation key of the next value
         * defined.
         */
        public Builder translation(String key) {
            return this;
        }

        /**
         * Does nothing here; Forge marks the next value defined as needing a world restart.
         */
        public Builder worldRestart() {
            return this;
        }

        public Builder push(String path) {
            return push(split(path));
        }

        public Builder push(List<String> path) {
            currentPath.addAll(path);
            if (comment != null) levelComments.put(new ArrayList<>(currentPath), comment);
            comment = null;
            return this;
        }

        public Builder pop() {
            return pop(1);
        }

        public Builder pop(int count) {
            if (count > currentPath.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + currentPath);
            for (int i = 0; i < count; i++) currentPath.remove(currentPath.size() - 1);
            return this;
        }

        private List<String> fullPath(List<String> path) {
            List<String> p = new ArrayList<>(currentPath);
            p.addAll(path);
            return p;
        }

        private <T, V extends ConfigValue<T>> V add(List<String> path, ValueSpec spec, Function<List<String>, V> make) {
            List<String> full = fullPath(path);
            storage.set(full, spec);
            V v = make.apply(full);
            valueTree.set(full, v);
            v.spec = spec;
            spec.comment = comment;
            comment = null;
            values.add(v);
            return v;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return define(split(path), defaultValue);
        }

        public <T> ConfigValue<T> define(List<String> path, T defaultValue) {
            Class<?> cls = defaultValue.getClass();
            return define(path, () -> defaultValue, o -> o != null && cls.isAssignableFrom(o.getClass()));
        }

        public <T> ConfigValue<T> define(String path, T defaultValue, Predicate<Object> validator) {
            return define(split(path), () -> defaultValue, validator);
        }

        public <T> ConfigValue<T> define(List<String> path, Supplier<T> defaultSupplier, Predicate<Object> validator) {
            return add(path, new ValueSpec(defaultSupplier, validator), p -> new ConfigValue<>(this, p, defaultSupplier));
        }

        public BooleanValue define(String path, boolean defaultValue) {
            return add(split(path), new ValueSpec(() -> defaultValue, o -> o instanceof Boolean),
                    p -> new BooleanValue(this, p, () -> defaultValue));
        }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(split(path), range(defaultValue, min, max, Integer.class), p -> new IntValue(this, p, () -> defaultValue));
        }

        public LongValue defineInRange(String path, long defaultValue, long min, long max) {
            return add(split(path), range(defaultValue, min, max, Long.class), p -> new LongValue(this, p, () -> defaultValue));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(split(path), range(defaultValue, min, max, Double.class), p -> new DoubleValue(this, p, () -> defaultValue));
        }

        private static <N extends Number & Comparable<N>> ValueSpec range(N def, N min, N max, Class<N> cls) {
            if (def.compareTo(min) < 0 || def.compareTo(max) > 0) throw new IllegalArgumentException("Default " + def + " outside " + min + ".." + max);
            ValueSpec spec = new ValueSpec(() -> def, o -> {
                N n = toType(o, cls);
                return n != null && n.compareTo(min) >= 0 && n.compareTo(max) <= 0;
            });
            spec.range = new Object[]{min, max, cls};
            return spec;
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), () -> defaultValue, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(String path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            return defineListAllowEmpty(split(path), defaultSupplier, elementValidator);
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            Predicate<Object> listValid = o -> o instanceof List<?> l && l.stream().allMatch(elementValidator);
            ValueSpec spec = new ValueSpec(defaultSupplier, listValid) {
                @Override
                public Object correct(Object value) {
                    if (!(value instanceof List<?> l)) return getDefault();
                    List<Object> kept = new ArrayList<>();
                    for (Object e : l) if (elementValidator.test(e)) kept.add(e);
                    return kept;
                }
            };
            return add(path, spec, p -> new ConfigValue<>(this, p, defaultSupplier));
        }

        public <T> Pair<T, ForgeConfigSpec> configure(Function<Builder, T> consumer) {
            T o = consumer.apply(this);
            return Pair.of(o, this.build());
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec ret = new ForgeConfigSpec(storage, values, levelComments, valueTree);
            values.forEach(v -> v.owner = ret);
            return ret;
        }
    }

    private static List<String> split(String path) {
        return Arrays.asList(path.split("\\."));
    }

    @SuppressWarnings("unchecked")
    static <N> N toType(Object o, Class<N> cls) {
        if (cls.isInstance(o)) return (N) o;
        if (!(o instanceof Number n)) return null;
        if (cls == Integer.class && n.longValue() == n.intValue() && n.doubleValue() == n.longValue()) return (N) Integer.valueOf(n.intValue());
        if (cls == Long.class && n.doubleValue() == n.longValue()) return (N) Long.valueOf(n.longValue());
        if (cls == Double.class) return (N) Double.valueOf(n.doubleValue());
        return null;
    }

    public static class ValueSpec {
        private final Supplier<?> defaultSupplier;
        private final Predicate<Object> validator;
        String comment;
        Object[] range;

        ValueSpec(Supplier<?> defaultSupplier, Predicate<Object> validator) {
            this.defaultSupplier = defaultSupplier;
            this.validator = validator;
        }

        public Object getDefault() {
            return defaultSupplier.get();
        }

        public boolean test(Object value) {
            return validator.test(value);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public Object correct(Object value) {
            if (range != null && value instanceof Number) {
                Comparable n = (Comparable) toType(value, (Class) range[2]);
                if (n != null) return n.compareTo(range[0]) < 0 ? range[0] : range[1];
            }
            return getDefault();
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final List<String> path;
        private final Supplier<T> defaultSupplier;
        ForgeConfigSpec owner;
        ValueSpec spec;
        private T cached;

        ConfigValue(Builder parent, List<String> path, Supplier<T> defaultSupplier) {
            this.path = path;
            this.defaultSupplier = defaultSupplier;
        }

        public List<String> getPath() {
            return new ArrayList<>(path);
        }

        @Override
        public T get() {
            if (owner == null || owner.childConfig == null)
                throw new IllegalStateException("Cannot get config value before config is loaded.");
            if (cached == null) cached = getRaw(owner.childConfig, path, defaultSupplier);
            return cached;
        }

        protected T getRaw(Config config, List<String> path, Supplier<T> defaultSupplier) {
            T v = config.get(path);
            return v == null ? defaultSupplier.get() : v;
        }

        public T getDefault() {
            return defaultSupplier.get();
        }

        public void set(T value) {
            if (owner == null || owner.childConfig == null) throw new IllegalStateException("Cannot set config value before config is loaded.");
            owner.childConfig.set(path, value);
            cached = value;
        }

        public void save() {
            if (owner != null) owner.save();
        }

        public void clearCache() {
            cached = null;
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Builder parent, List<String> path, Supplier<Boolean> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Builder parent, List<String> path, Supplier<Integer> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Integer getRaw(Config config, List<String> path, Supplier<Integer> defaultSupplier) {
            Integer v = toType(config.get(path), Integer.class);
            return v == null ? defaultSupplier.get() : v;
        }
    }

    public static class LongValue extends ConfigValue<Long> {
        LongValue(Builder parent, List<String> path, Supplier<Long> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Long getRaw(Config config, List<String> path, Supplier<Long> defaultSupplier) {
            Long v = toType(config.get(path), Long.class);
            return v == null ? defaultSupplier.get() : v;
        }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Builder parent, List<String> path, Supplier<Double> defaultSupplier) {
            super(parent, path, defaultSupplier);
        }

        @Override
        protected Double getRaw(Config config, List<String> path, Supplier<Double> defaultSupplier) {
            Double v = toType(config.get(path), Double.class);
            return v == null ? defaultSupplier.get() : v;
        }
    }
}
