// Stand-in for Embeddium's OptionGroup: a group of options on a page, built by its builder.
package me.jellysquid.mods.sodium.client.gui.options;

import java.util.ArrayList;
import java.util.List;

public class OptionGroup {
    private final List<OptionImpl<?, ?>> options;

    private OptionGroup(List<OptionImpl<?, ?>> options) { this.options = options; }

    public static Builder createBuilder() { return new Builder(); }

    public List<OptionImpl<?, ?>> getOptions() { return options; }

    public static class Builder {
        private final List<OptionImpl<?, ?>> options = new ArrayList<>();

        public Builder add(OptionImpl<?, ?> option) {
            options.add(option);
            return this;
        }

        public OptionGroup build() { return new OptionGroup(List.copyOf(options)); }
    }
}
