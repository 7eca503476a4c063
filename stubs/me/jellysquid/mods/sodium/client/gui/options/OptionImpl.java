// Stand-in for Embeddium's OptionImpl: one option of a page, bound to its storage's data; setting it writes through the binding.
package me.jellysquid.mods.sodium.client.gui.options;

import java.util.function.BiConsumer;
import java.util.function.Function;

import me.jellysquid.mods.sodium.client.gui.options.storage.OptionStorage;
import net.minecraft.network.chat.Component;

public class OptionImpl<S, T> {
    private final OptionStorage<S> storage;
    private Component name, tooltip;
    private Object control;
    private BiConsumer<S, T> setter;
    private Function<S, T> getter;

    private OptionImpl(OptionStorage<S> storage) { this.storage = storage; }

    public static <S, T> Builder<S, T> createBuilder(Class<T> type, OptionStorage<S> storage) { return new Builder<>(new OptionImpl<>(storage)); }

    public Component getName() { return name; }

    public Object getControl() { return control; }

    public T getValue() { return getter.apply(storage.getData()); }

    /** The player changes the option: written through its binding, then the storage saves. */
    public void setValue(T value) {
        // Embeddium's setValue only stages the value until changes are applied; this stub writes
        // and saves at once.
        setter.accept(storage.getData(), value);
        storage.save();
    }

    public static class Builder<S, T> {
        private final OptionImpl<S, T> option;

        private Builder(OptionImpl<S, T> option) { this.option = option; }

        public Builder<S, T> setName(Component name) {
            option.name = name;
            return this;
        }

        public Builder<S, T> setTooltip(Component tooltip) {
            option.tooltip = tooltip;
            return this;
        }

        public Builder<S, T> setControl(Function<OptionImpl<S, T>, ?> control) {
            option.control = control.apply(option);
            return this;
        }

        public Builder<S, T> setBinding(BiConsumer<S, T> setter, Function<S, T> getter) {
            option.setter = setter;
            option.getter = getter;
            return this;
        }

        /**
         * This stub does not check for an unset name, control or binding, unlike Embeddium.
         */
        public OptionImpl<S, T> build() { return option; }
    }
}
