// Stand-in for Embeddium's TickBoxControl: an on/off box for a boolean option.
package me.jellysquid.mods.sodium.client.gui.options.control;

import me.jellysquid.mods.sodium.client.gui.options.OptionImpl;

public class TickBoxControl {
    private final OptionImpl<?, Boolean> option;

    public TickBoxControl(OptionImpl<?, Boolean> option) { this.option = option; }

    public OptionImpl<?, Boolean> getOption() { return option; }
}
