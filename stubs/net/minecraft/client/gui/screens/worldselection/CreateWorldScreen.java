// Stand-in for Minecraft's CreateWorldScreen: the create world screen with its tabs; draws nothing.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.tabs.TabManager;
import net.minecraft.client.gui.components.tabs.TabNavigationBar;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private final TabManager tabManager = new TabManager(this::m_142416_, this::m_169411_);
    private TabNavigationBar tabNavigationBar;

    public CreateWorldScreen() { super(Component.m_237115_("selectWorld.create")); }

    @Override
    protected void m_7856_() {
        // The bar gets no tabs, unlike Minecraft's game, world and more tabs.
        tabNavigationBar = TabNavigationBar.m_267630_(tabManager, f_96543_).m_267625_();
        m_7787_(tabNavigationBar);
    }
}
