// Stand-in for Minecraft's Tab: a tab of a tabbed screen.
package net.minecraft.client.gui.components.tabs;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.navigation.ScreenRectangle;
import net.minecraft.network.chat.Component;

public interface Tab {
    /** getTabTitle */
    Component m_267600_();

    /** visitChildren */
    void m_267609_(Consumer<AbstractWidget> consumer);

    /** doLayout */
    void m_267697_(ScreenRectangle area);
}
