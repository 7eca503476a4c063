// Stand-in for Forge's ForgeConfigSpec: a built tree of config values that start at their defaults, can be set, and are read from and written to toml.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.CommentedConfig;
import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Config values;
    private final List<ConfigValue<?>> made;
    private final Map<List<String>, String> comments;

    private ForgeConfigSpec(Config values, List<ConfigValue<?>> made, Map<List<String>, String> comments) {
        this.values = values;
        this.made = made;
        this.comments = comments;
    }

    /** The values by path: sections are sub-configs, leaves are the ConfigValues. */
    public UnmodifiableConfig getValues() { return values; }

    /** Takes each value from the file's config; one missing or invalid there takes its default. */
    @Override
    public void load(UnmodifiableConfig file) {
        for (ConfigValue<?> v : made) v.load(file.get(v.path));
    }

    /** The values and comments, as the file holds them. */
    @Override
    public CommentedConfig toToml() {
        CommentedConfig out = TomlFormat.newConfig(LinkedHashMap::new);
        for (ConfigValue<?> v : made) out.set(v.path, v.get());
        comments.forEach(out::setComment);
        return out;
    }

    /** Saves every registered config of this spec, which fires their reload events. */
    public void save() {
        for (var set : ConfigTracker.INSTANCE.configSets().values())
            for (ModConfig c : List.copyOf(set)) if (c.getSpec() == this) c.save();
    }

    public static class Builder {
        private final Config values = Config.inMemoryUniversal();
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> made = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... comment) {
            this.comment = String.join("\n", comment);
            return this;
        }

        /** The comment given last goes with the value or section defined next. */
        private void takeComment(List<String> path) {
            if (comment != null) comments.put(List.copyOf(path), comment);
            comment = null;
        }

        public Builder push(String path) { return push(List.of(path.split("\\."))); }

        public Builder push(List<String> path) {
            current.addAll(path);
            takeComment(current);
            return this;
        }

        public Builder pop() { return pop(1); }

        public Builder pop(int count) {
            if (count > current.size()) throw new IllegalArgumentException("Attempted to pop " + count + " elements when we only had: " + current);
            for (int i = 0; i < count; i++) current.remove(current.size() - 1);
            return this;
        }

        private <V extends ConfigValue<?>> V add(String path, V value) {
            List<String> full = new ArrayList<>(current);
            full.addAll(List.of(path.split("\\.")));
            return add(full, value);
        }

        private <V extends ConfigValue<?>> V add(List<String> full, V value) {
            if (values.contains(full)) throw new IllegalArgumentException("Config value already defined: " + full);
            ((ConfigValue<?>) value).path = List.copyOf(full);
            takeComment(full);
            values.set(full, value);
            made.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) {
            return add(path, new ConfigValue<>(() -> defaultValue, o -> defaultValue.getClass().isInstance(o)));
        }

        public BooleanValue define(String path, boolean defaultValue) { return add(path, new BooleanValue(() -> defaultValue, o -> o instanceof Boolean)); }

        /**
         * A file value out of range falls back to the default in this stub, for ints and doubles
         * alike, where Forge clamps it to min or max.
         */
        public IntValue defineInRange(String path, int defaultValue, int min, int max) {
            return add(path, new IntValue(() -> defaultValue, o -> o instanceof Integer i && i >= min && i <= max));
        }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) {
            return add(path, new DoubleValue(() -> defaultValue, o -> o instanceof Double d && d >= min && d <= max));
        }

        private static Predicate<Object> list(Predicate<Object> elementValidator) {
            return o -> o instanceof List<?> l && l.stream().allMatch(elementValidator);
        }

        /**
         * An empty list in the file is kept here, as with defineListAllowEmpty; Forge's defineList
         * puts the default back in place of an empty list.
         */
        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(() -> defaultValue, list(elementValidator)));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            List<String> full = new ArrayList<>(current);
            full.addAll(path);
            return add(full, new ConfigValue<>(defaultSupplier, list(elementValidator)));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values, made, comments);
            for (ConfigValue<?> v : made) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier;
        private final Predicate<Object> valid;
        private List<String> path;
        private ForgeConfigSpec spec;
        private T value;
        private boolean set;

        ConfigValue(Supplier<T> defaultSupplier, Predicate<Object> valid) {
            this.defaultSupplier = defaultSupplier;
            this.valid = valid;
        }

        public List<String> getPath() { return path; }

        @Override
        public T get() { return set ? value : defaultSupplier.get(); }

        public T getDefault() { return defaultSupplier.get(); }

        public void set(T value) {
            this.value = value;
            this.set = true;
        }

        public void save() { spec.save(); }

        /** The file's value, or the default where it is missing or invalid; a whole number is taken for a decimal one. */
        @SuppressWarnings("unchecked")
        private void load(Object o) {
            if (this instanceof DoubleValue && o instanceof Number n) o = n.doubleValue();
            set(valid.test(o) ? (T) o : getDefault());
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Supplier<Boolean> defaultSupplier, Predicate<Object> valid) { super(defaultSupplier, valid); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Supplier<Integer> defaultSupplier, Predicate<Object> valid) { super(defaultSupplier, valid); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Supplier<Double> defaultSupplier, Predicate<Object> valid) { super(defaultSupplier, valid); }
    }
}
