// Stand-in for Minecraft's TabManager: the current tab, whose widgets it adds and removes.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;

public class TabManager {
    private final Consumer<AbstractWidget> add;
    private final Consumer<AbstractWidget> remove;
    private Tab current;

    public TabManager(Consumer<AbstractWidget> add, Consumer<AbstractWidget> remove) {
        this.add = add;
        this.remove = remove;
    }

    /** setCurrentTab */
    public void m_267615_(Tab tab, boolean playSound) {
        if (current != null) current.m_267609_(remove);
        current = tab;
        tab.m_267609_(add);
    }
}
