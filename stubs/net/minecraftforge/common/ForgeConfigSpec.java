// Stand-in for Forge's ForgeConfigSpec: a built tree of config values that start at their defaults, can be set and saved.
package net.minecraftforge.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.function.Supplier;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.core.UnmodifiableConfig;
import net.minecraftforge.fml.config.ConfigTracker;
import net.minecraftforge.fml.config.IConfigSpec;
import net.minecraftforge.fml.config.ModConfig;

public class ForgeConfigSpec implements IConfigSpec<ForgeConfigSpec> {
    private final Config values;

    private ForgeConfigSpec(Config values) { this.values = values; }

    /** The values by path: sections are sub-configs, leaves are the ConfigValues. */
    public UnmodifiableConfig getValues() { return values; }

    /** Saves every registered config of this spec, which fires their reload events. */
    public void save() {
        for (var set : ConfigTracker.INSTANCE.configSets().values())
            for (ModConfig c : List.copyOf(set)) if (c.getSpec() == this) c.save();
    }

    public static class Builder {
        private final Config values = Config.inMemoryUniversal();
        private final List<String> current = new ArrayList<>();
        private final List<ConfigValue<?>> made = new ArrayList<>();

        public Builder comment(String... comment) { return this; }

        public Builder push(String path) { return push(List.of(path.split("\\."))); }

        public Builder push(List<String> path) {
            current.addAll(path);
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
            values.set(full, value);
            made.add(value);
            return value;
        }

        public <T> ConfigValue<T> define(String path, T defaultValue) { return add(path, new ConfigValue<>(() -> defaultValue)); }

        public BooleanValue define(String path, boolean defaultValue) { return add(path, new BooleanValue(() -> defaultValue)); }

        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(path, new IntValue(() -> defaultValue)); }

        public DoubleValue defineInRange(String path, double defaultValue, double min, double max) { return add(path, new DoubleValue(() -> defaultValue)); }

        public <T> ConfigValue<List<? extends T>> defineList(String path, List<? extends T> defaultValue, Predicate<Object> elementValidator) {
            return add(path, new ConfigValue<>(() -> defaultValue));
        }

        public <T> ConfigValue<List<? extends T>> defineListAllowEmpty(List<String> path, Supplier<List<? extends T>> defaultSupplier, Predicate<Object> elementValidator) {
            List<String> full = new ArrayList<>(current);
            full.addAll(path);
            return add(full, new ConfigValue<>(defaultSupplier));
        }

        public ForgeConfigSpec build() {
            ForgeConfigSpec spec = new ForgeConfigSpec(values);
            for (ConfigValue<?> v : made) v.spec = spec;
            return spec;
        }
    }

    public static class ConfigValue<T> implements Supplier<T> {
        private final Supplier<T> defaultSupplier;
        private List<String> path;
        private ForgeConfigSpec spec;
        private T value;
        private boolean set;

        ConfigValue(Supplier<T> defaultSupplier) { this.defaultSupplier = defaultSupplier; }

        public List<String> getPath() { return path; }

        @Override
        public T get() { return set ? value : defaultSupplier.get(); }

        public T getDefault() { return defaultSupplier.get(); }

        public void set(T value) {
            this.value = value;
            this.set = true;
        }

        public void save() { spec.save(); }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(Supplier<Boolean> defaultSupplier) { super(defaultSupplier); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(Supplier<Integer> defaultSupplier) { super(defaultSupplier); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(Supplier<Double> defaultSupplier) { super(defaultSupplier); }
    }
}
