// Stand-in for Minecraft's TabNavigationBar: a row of tabs that selects one through its tab manager.
package net.minecraft.client.gui.components.tabs;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.events.GuiEventListener;

/**
 * There are no tab buttons and clicks are not taken, unlike Minecraft's bar, which shows one
 * button per tab and selects the clicked one.
 */
public class TabNavigationBar implements GuiEventListener {
    private final TabManager tabManager;
    private final List<Tab> tabs;
    private int width;

    private TabNavigationBar(int width, TabManager tabManager, List<Tab> tabs) {
        this.width = width;
        this.tabManager = tabManager;
        this.tabs = tabs;
    }

    /** builder */
    public static Builder m_267630_(TabManager tabManager, int width) { return new Builder(tabManager, width); }

    /** setWidth */
    public void m_267604_(int width) { this.width = width; }

    /** arrangeElements */
    public void m_267766_() {}

    /** selectTab */
    public void m_276089_(int index, boolean playSound) { tabManager.m_267615_(tabs.get(index), playSound); }

    public static class Builder {
        private final TabManager tabManager;
        private final int width;
        private final List<Tab> tabs = new ArrayList<>();

        Builder(TabManager tabManager, int width) {
            this.tabManager = tabManager;
            this.width = width;
        }

        /** addTabs */
        public Builder m_267824_(Tab... tabs) {
            this.tabs.addAll(List.of(tabs));
            return this;
        }

        /** build */
        public TabNavigationBar m_267625_() { return new TabNavigationBar(width, tabManager, List.copyOf(tabs)); }
    }
}
